/*
 * Gives a player whose technique id is 2 a one-time, random chance to be revived. tryRevive checks
 * that the object is a ServerPlayer that holds a grade-1 advancement but neither the special grade
 * nor RCT_1. It then rolls the chance, grants RCT_1, restores health, clears the death timer,
 * broadcasts an entity event and applies two effects. Every call on the player, its level and the
 * effect classes goes through reflection, trying each listed member name in order and searching up
 * the superclass chain. An exception escaping any step makes tryRevive return false, but the
 * helpers that swallow their own errors let it still return true.
 */
package jp.solvenex;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.ThreadLocalRandom;

public final class GojoRevivalBridge {
    /**
     * Advancement granted on revival; holding it also blocks every later revival, which makes the
     * revival one-time.
     */
    private static final String RCT_1 = "reverse_cursed_technique_1";
    private static final int GOJO = 2;
    /**
     * nextDouble returns a value in [0, 1), so only rolls below 0.35 pass, about 35 of every 100
     * eligible calls.
     */
    private static final double REVIVAL_CHANCE = 0.35D;

    private GojoRevivalBridge() {
    }

    /**
     * The advancement is granted before health is touched, so if setHealth throws, the player
     * keeps RCT_1, can never roll again, and the method returns false.
     */
    public static boolean tryRevive(Object player) {
        try {
            // isSubclassNamed starts at the class itself, so a player of any subclass of the named
            // class passes as well.
            if (player == null || !(player.getClass().getName().equals("net.minecraft.server.level.ServerPlayer")
                || isSubclassNamed(player.getClass(), "net.minecraft.server.level.ServerPlayer"))) {
                return false;
            }

            if (ReflectionBridge.techniqueId(player) != GOJO) {
                return false;
            }

            // Each grade counts under either of two advancement ids.
            boolean hasFame1 = hasAdvancement(player, "sorcerer_grade_1") || hasAdvancement(player, "fame_1");
            boolean hasSpecial = hasAdvancement(player, "sorcerer_grade_special") || hasAdvancement(player, "fame_special");
            // For example, a grade-1 player without special grade or RCT_1 goes on to the roll;
            // anyone lacking grade 1 or already holding special grade stops here.
            if (!hasFame1 || hasSpecial || hasAdvancement(player, RCT_1)) {
                return false;
            }

            if (ThreadLocalRandom.current().nextDouble() >= REVIVAL_CHANCE) {
                return false;
            }

            grantAdvancement(player, RCT_1);
            // A max health read as 0 or less still yields health 1.
            setHealth(player, Math.max(1.0F, getMaxHealth(player)));
            resetDeathTime(player);
            broadcastEntityEvent(player, (byte) 35);
            // Names are tried in order until one resolves to a non-null field; duration 100,
            // amplifier 4.
            addEffect(player, new String[]{"f_19606_", "DAMAGE_RESISTANCE", "RESISTANCE"}, 100, 4);
            addEffect(player, new String[]{"f_19605_", "REGENERATION"}, 100, 9);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean isSubclassNamed(Class<?> type, String name) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            if (current.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The private ReflectionBridge method is looked up on every call; a null or non-Boolean result
     * counts as false, and reflective failures propagate to tryRevive.
     */
    private static boolean hasAdvancement(Object player, String advancement) throws Exception {
        Method method = ReflectionBridge.class.getDeclaredMethod("hasAdvancement", Object.class, String.class);
        method.setAccessible(true);
        Object result = method.invoke(null, player, advancement);
        return result instanceof Boolean && ((Boolean) result).booleanValue();
    }

    private static void grantAdvancement(Object player, String advancement) throws Exception {
        Method method = ReflectionBridge.class.getDeclaredMethod("grantAdvancement", Object.class, String.class);
        method.setAccessible(true);
        method.invoke(null, player, advancement);
    }

    /**
     * Returns 20.0 when neither name gives a zero-argument method that returns a Number.
     */
    private static float getMaxHealth(Object entity) {
        String[] methods = new String[]{"m_21233_", "getMaxHealth"};
        for (String method : methods) {
            try {
                Method m = findMethod(entity.getClass(), method, 0);
                Object value = m.invoke(entity);
                if (value instanceof Number) {
                    return ((Number) value).floatValue();
                }
            } catch (Throwable ignored) {
            }
        }
        return 20.0F;
    }

    /**
     * Uses the first listed name that has a one-parameter method anywhere in the hierarchy, and
     * throws if none does.
     */
    private static void setHealth(Object entity, float value) throws Exception {
        String[] methods = new String[]{"m_21153_", "setHealth"};
        Method method = null;
        for (String name : methods) {
            try {
                method = findMethod(entity.getClass(), name, 1);
                break;
            } catch (Throwable ignored) {
            }
        }
        if (method == null) {
            throw new NoSuchMethodException("setHealth");
        }
        // The float is boxed to match the parameter, e.g. a double parameter receives
        // Double.valueOf(20.0F) = 20.0; any other type gets the autoboxed Float.
        Class<?> param = method.getParameterTypes()[0];
        Object arg = param == float.class || param == Float.class ? (Object) Float.valueOf(value)
            : param == double.class || param == Double.class ? (Object) Double.valueOf(value) : (Object) value;
        method.invoke(entity, arg);
    }

    /**
     * Stops after the first field found even if it is not an int, leaving a non-int field
     * untouched; it does nothing if neither name exists.
     */
    private static void resetDeathTime(Object entity) {
        String[] fields = new String[]{"f_20919_", "deathTime"};
        for (String name : fields) {
            try {
                Field field = findField(entity.getClass(), name);
                field.setAccessible(true);
                if (field.getType() == int.class) {
                    field.setInt(entity, 0);
                }
                return;
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Gets the level through the first zero-argument method that resolves. It then calls the first
     * two-parameter method of that name whose second parameter is a byte, and silently does
     * nothing if either lookup fails.
     */
    private static void broadcastEntityEvent(Object entity, byte id) {
        try {
            Object level = null;
            for (String name : new String[]{"m_9236_", "level"}) {
                try {
                    level = findMethod(entity.getClass(), name, 0).invoke(entity);
                    break;
                } catch (Throwable ignored) {
                }
            }
            if (level == null) {
                return;
            }
            for (Method method : allMethods(level.getClass())) {
                if ((method.getName().equals("m_7605_") || method.getName().equals("broadcastEntityEvent"))
                        && method.getParameterCount() == 2) {
                    Class<?>[] params = method.getParameterTypes();
                    if (params[1] == byte.class || params[1] == Byte.class) {
                        method.setAccessible(true);
                        method.invoke(level, entity, id);
                        return;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Builds an effect instance and hands it to the entity. All failures are swallowed, so
     * tryRevive cannot tell whether the effect was applied.
     */
    private static void addEffect(Object entity, String[] fieldNames, int duration, int amplifier) {
        try {
            Class<?> effectsClass = Class.forName("net.minecraft.world.effect.MobEffects");
            Object effect = null;
            for (String fieldName : fieldNames) {
                try {
                    Field field = effectsClass.getDeclaredField(fieldName);
                    field.setAccessible(true);
                    effect = field.get(null);
                    if (effect != null) {
                        break;
                    }
                } catch (Throwable ignored) {
                }
            }
            if (effect == null) {
                return;
            }

            Class<?> instanceClass = Class.forName("net.minecraft.world.effect.MobEffectInstance");
            Constructor<?> ctor = null;
            // getConstructors has no guaranteed order, so if several constructors match, which one
            // is used depends on reflection order.
            for (Constructor<?> constructor : instanceClass.getConstructors()) {
                Class<?>[] params = constructor.getParameterTypes();
                if (params.length >= 3
                    && params[1] == int.class
                    && params[2] == int.class
                    && params[0].isAssignableFrom(effect.getClass())) {
                    ctor = constructor;
                    break;
                }
            }
            if (ctor == null) {
                return;
            }

            Object[] args = new Object[ctor.getParameterCount()];
            Class<?>[] params = ctor.getParameterTypes();
            args[0] = effect;
            args[1] = Integer.valueOf(duration);
            args[2] = Integer.valueOf(amplifier);
            // Extra parameters get false, 0 or null, e.g. a constructor taking (effect, int, int,
            // boolean, boolean) receives false, false.
            for (int i = 3; i < args.length; i++) {
                if (params[i] == boolean.class) {
                    args[i] = Boolean.FALSE;
                } else if (params[i] == int.class) {
                    args[i] = Integer.valueOf(0);
                } else {
                    args[i] = null;
                }
            }
            Object instance = ctor.newInstance(args);

            // allMethods lists subclass declarations first, so an override is chosen over its
            // superclass version. A two-parameter variant receives null as its second argument.
            for (Method method : allMethods(entity.getClass())) {
                if ((method.getName().equals("m_7292_") || method.getName().equals("addEffect"))
                        && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isAssignableFrom(instanceClass)) {
                    method.setAccessible(true);
                    method.invoke(entity, instance);
                    return;
                }
                if ((method.getName().equals("m_7292_") || method.getName().equals("addEffect"))
                        && method.getParameterCount() == 2
                        && method.getParameterTypes()[0].isAssignableFrom(instanceClass)) {
                    method.setAccessible(true);
                    method.invoke(entity, instance, null);
                    return;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Collects declared methods of every class up to Object, subclass first, including private and
     * overridden ones; methods declared only in interfaces are not included.
     */
    private static Method[] allMethods(Class<?> type) {
        ArrayList<Method> methods = new ArrayList<>();
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            Method[] declared = current.getDeclaredMethods();
            for (Method method : declared) {
                methods.add(method);
            }
        }
        return methods.toArray(new Method[0]);
    }

    /**
     * Matches by name and parameter count only, so the nearest declaration wins whatever its
     * parameter types, and the result is made accessible before returning.
     */
    private static Method findMethod(Class<?> type, String name, int parameterCount) throws NoSuchMethodException {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * The nearest declaration of the name wins, searched from the class itself upward.
     */
    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
