/*
 * Keeps a server player's FlagSixEyes variable and SIX_EYES effect in place, reaching every
 * external type by reflection. ensure is the entry point: it skips entities for which
 * V3CompatPolicyBridge.isRyuseiActive is true and anything outside the ServerPlayer hierarchy,
 * then fetches the player's variables object through a capability lookup. When the flag is set or
 * the player owns advancement_six_eyes, the flag is forced true (synced only if it changed) and
 * the effect is added if absent. Each step swallows its failures and ends the call quietly at that
 * point. Method lookups walk the class and its superclasses through allMethods.
 */
package jp.solvenex;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Optional;

public final class SixEyesFixBridge {

    private SixEyesFixBridge() {
    }

    public static void ensure(Object entity) {
        if (V3CompatPolicyBridge.isRyuseiActive(entity)) return;
        if (!isServerPlayer(entity)) {
            return;
        }
        try {
            Object variables = playerVariables(entity);
            if (variables == null) {
                return;
            }
            // getField needs a public field on the variables object's runtime class; if it is
            // missing, the outer catch ends the call with nothing changed.
            Field flag = variables.getClass().getField("FlagSixEyes");
            boolean advancement = hasAdvancement(entity, "advancement_six_eyes");
            // Cases: flag false and no advancement returns here; flag already true skips the
            // restore below and goes straight to the effect; flag false with the advancement sets
            // it, syncs, then adds the effect.
            if (!flag.getBoolean(variables) && !advancement) {
                return;
            }
            // Restore the flag for players who own the advancement but lost the flag
            if (!flag.getBoolean(variables)) {
                flag.setBoolean(variables, true);
                sync(variables, entity);
            }
            // Reached on every qualifying call; ensureEffect itself returns early when the effect
            // is already present.
            ensureEffect(entity);
        } catch (Throwable ignored) {
        }
    }

    private static void ensureEffect(Object entity) {
        try {
            Class<?> effects = Class.forName("net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects");
            // The static holder's zero-argument get yields the effect object used both for the
            // presence check and for the new instance.
            Object effectHolder = effects.getField("SIX_EYES").get(null);
            Object effect = findMethod(effectHolder.getClass(), "get", 0).invoke(effectHolder);
            Method hasEffect = null;
            // The first name that resolves wins. If neither does, hasEffect stays null and the
            // effect is added again without any presence check.
            for (String name : new String[]{"m_21023_", "hasEffect"}) {
                try {
                    hasEffect = findCompatible(entity.getClass(), name, effect);
                    break;
                } catch (Throwable ignored) {
                }
            }
            // Only a Boolean TRUE result skips the add; false or null falls through.
            if (hasEffect != null && Boolean.TRUE.equals(hasEffect.invoke(entity, effect))) {
                return;
            }
            Class<?> instanceType = Class.forName("net.minecraft.world.effect.MobEffectInstance");
            Constructor<?> chosen = null;
            // Takes the first public constructor whose first parameter accepts the effect's
            // runtime class and whose second and third are int. getConstructors has no fixed
            // order, so among several matches the winner is not fixed.
            for (Constructor<?> ctor : instanceType.getConstructors()) {
                Class<?>[] params = ctor.getParameterTypes();
                if (params.length >= 3 && params[1] == int.class && params[2] == int.class
                        && params[0].isAssignableFrom(effect.getClass())) {
                    chosen = ctor;
                    break;
                }
            }
            if (chosen == null) {
                return;
            }
            // effect, duration in ticks, amplifier; remaining flags off
            Object[] args = new Object[chosen.getParameterCount()];
            Class<?>[] params = chosen.getParameterTypes();
            args[0] = effect;
            args[1] = 240;
            args[2] = 0;
            for (int i = 3; i < args.length; i++) {
                // Extra trailing parameters get false when boolean and null for any other type.
                args[i] = params[i] == boolean.class ? Boolean.FALSE : null;
            }
            Object instance = chosen.newInstance(args);
            // Names are tried in order, and for each one the class's own methods come before
            // superclass methods. The first method taking the instance as its first parameter is
            // invoked with one argument, or with null as a second argument, and ends the call.
            for (String name : new String[]{"m_7292_", "addEffect"}) {
                for (Method method : allMethods(entity.getClass())) {
                    if (!method.getName().equals(name)) {
                        continue;
                    }
                    if (method.getParameterCount() == 1 && method.getParameterTypes()[0].isAssignableFrom(instanceType)) {
                        method.setAccessible(true);
                        method.invoke(entity, instance);
                        return;
                    }
                    if (method.getParameterCount() == 2 && method.getParameterTypes()[0].isAssignableFrom(instanceType)) {
                        method.setAccessible(true);
                        method.invoke(entity, instance, null);
                        return;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private static boolean hasAdvancement(Object entity, String key) {
        try {
            // Calls ReflectionBridge.hasAdvancement reflectively; any result other than TRUE, or
            // any failure, counts as not owned.
            Method method = ReflectionBridge.class.getDeclaredMethod("hasAdvancement", Object.class, String.class);
            method.setAccessible(true);
            return Boolean.TRUE.equals(method.invoke(null, entity, key));
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static Object playerVariables(Object entity) {
        try {
            Class<?> variables = Class.forName("net.mcreator.jujutsucraft.network.JujutsucraftModVariables");
            Object capability = variables.getField("PLAYER_VARIABLES_CAPABILITY").get(null);
            // getCapability is matched only by having two parameters and gets null as its second
            // argument; resolve is then called on whatever it returns.
            Object lazy = findMethod(entity.getClass(), "getCapability", 2).invoke(entity, capability, null);
            Object resolved = findMethod(lazy.getClass(), "resolve", 0).invoke(lazy);
            // A non-Optional or empty result yields null, which makes ensure return without
            // changes.
            if (!(resolved instanceof Optional<?> optional) || !optional.isPresent()) {
                return null;
            }
            return optional.get();
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static void sync(Object variables, Object entity) {
        try {
            findMethod(variables.getClass(), "syncPlayerVariables", 1).invoke(variables, entity);
        } catch (Throwable ignored) {
        }
    }

    private static boolean isServerPlayer(Object entity) {
        if (entity == null) {
            return false;
        }
        // Compares class names up the superclass chain, so a subclass matches without the
        // ServerPlayer class being loaded here.
        for (Class<?> cursor = entity.getClass(); cursor != null; cursor = cursor.getSuperclass()) {
            if ("net.minecraft.server.level.ServerPlayer".equals(cursor.getName())) {
                return true;
            }
        }
        return false;
    }

    private static Method findCompatible(Class<?> type, String name, Object argument)
            throws NoSuchMethodException {
        // Matches against the argument's runtime class, so a parameter of any supertype qualifies.
        // Throwing when nothing matches lets ensureEffect's loop move on to the next name.
        for (Method method : allMethods(type)) {
            if (method.getName().equals(name)
                    && method.getParameterCount() == 1
                    && method.getParameterTypes()[0].isAssignableFrom(argument.getClass())) {
                method.setAccessible(true);
                return method;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Parameter types are ignored, so among same-arity overloads the first found wins: declared
     * order within a class is unspecified, but subclasses come first.
     */
    private static Method findMethod(Class<?> type, String name, int parameterCount)
            throws NoSuchMethodException {
        for (Method method : allMethods(type)) {
            if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                method.setAccessible(true);
                return method;
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Method[] allMethods(Class<?> type) {
        ArrayList<Method> result = new ArrayList<Method>();
        // Gathers declared methods, private ones included, from the type up to Object; an
        // overridden method appears once per declaring class, subclass first, and interface
        // methods not declared in a class are absent.
        for (Class<?> cursor = type; cursor != null; cursor = cursor.getSuperclass()) {
            for (Method method : cursor.getDeclaredMethods()) {
                result.add(method);
            }
        }
        return result.toArray(new Method[0]);
    }
}
