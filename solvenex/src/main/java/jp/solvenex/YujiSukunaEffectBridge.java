/*
 * Implements the start, enforce and release steps that YujiSukunaDurationFix calls by reflection,
 * plus the helpers they share. start spawns an entity through YujiMegumiBridge and tags it with
 * the owner's UUID. It then records that entity's UUID and chunk in the player's data, force-loads
 * the chunk, and makes the player a spectator viewing it. enforce re-applies spectator and camera,
 * or replaces a lost target; release undoes start. Game objects are handled as plain Object and
 * reached by reflection, usually trying two method names in turn, and chunk coordinates are stored
 * as decimal text.
 */
package jp.solvenex;

import java.lang.reflect.Method;
import java.util.UUID;

public final class YujiSukunaEffectBridge {
    private static final int YUJI = 21;

    /**
     * Keys in the player's data; ACTIVE is the same key that YujiSukunaDurationFix reads.
     */
    private static final String ACTIVE = "JJCL_YUJI_SUKUNA_EFFECT_POSSESSED";
    private static final String TARGET = "JJCL_YUJI_SUKUNA_EFFECT_UUID";
    private static final String CHUNK_X = "JJCL_YUJI_SUKUNA_EFFECT_X";
    private static final String CHUNK_Z = "JJCL_YUJI_SUKUNA_EFFECT_Z";
    /**
     * Keys written into the spawned entity's own data, so that ownsTarget can tie the entity to
     * this player.
     */
    private static final String MOB_MARK = "JJCL_YUJI_EFFECT_SUKUNA";
    private static final String MOB_OWNER = "JJCL_YUJI_EFFECT_OWNER";

    private YujiSukunaEffectBridge() {
    }

    /**
     * Delegates to YujiSukunaDurationFix.tick, which calls back into this class's private methods.
     */
    public static void tick(Object player) {
        YujiSukunaDurationFix.tick(player);
    }

    private static void start(Object player, Object data) throws Exception {
        // Without a level nothing is spawned and no keys change, so a caller with ACTIVE still set
        // will try again on its next call.
        Object level = invokeAny(player, new String[]{"m_9236_", "level"});
        if (level == null) {
            return;
        }
        // number returns 0.0 when no getter matches or the result is not a Number, so that axis
        // would use zero.
        double x = number(player, "m_20185_", "getX");
        double y = number(player, "m_20186_", "getY");
        double z = number(player, "m_20189_", "getZ");
        float yaw = (float) number(player, "m_146908_", "getYRot");

        Object target = callYujiMegumi("spawn", new Class[]{Object.class, String.class, double.class, double.class, double.class, float.class},
                level, "SUKUNA", x, y, z, yaw);
        // The spawned object must have exactly this runtime class name; any other type is
        // discarded, and start returns before ACTIVE is set.
        if (target == null || !"net.mcreator.jujutsucraft.entity.SukunaEntity".equals(target.getClass().getName())) {
            if (target != null) {
                discard(target);
            }
            return;
        }

        // If the entity has no data, the tags are skipped and ownsTarget later returns false for
        // it, so enforce would replace it.
        Object targetData = persistentData(target);
        if (targetData != null) {
            putBoolean(targetData, MOB_MARK, true);
            putString(targetData, MOB_OWNER, uuid(player).toString());
        }
        // A failure here is ignored and does not stop start.
        try {
            invokeAny(target, new String[]{"m_21530_", "setPersistenceRequired"});
        } catch (Throwable ignored) {
        }

        // ACTIVE and the target UUID are recorded only after a spawn has passed the class check.
        putBoolean(data, ACTIVE, true);
        putString(data, TARGET, uuid(target).toString());
        // Example: x = 37.9 gives chunk 2, stored as "2", and forceLoad gets block 2 << 4 = 32; x
        // = -1.5 gives chunk -1 and block -16.
        int chunkX = floorToChunk(x);
        int chunkZ = floorToChunk(z);
        putString(data, CHUNK_X, Integer.toString(chunkX));
        putString(data, CHUNK_Z, Integer.toString(chunkZ));
        forceLoad(player, true, chunkX << 4, chunkZ << 4);
        setSpectator(player);
        setCamera(player, target);
    }

    private static void enforce(Object player, Object data) throws Exception {
        // A replacement is triggered when the stored UUID finds no entity, the entity is not
        // alive, or its tags name another owner.
        Object target = findTarget(player, data);
        // Unforces the stored chunk, then spawns a replacement, which overwrites TARGET and the
        // chunk keys.
        if (target == null || !isAlive(target) || !ownsTarget(target, player)) {
            forceLoad(player, false, parseInt(getString(data, CHUNK_X), 0) << 4, parseInt(getString(data, CHUNK_Z), 0) << 4);
            start(player, data);
            return;
        }
        // Both are re-applied on every call, so the player stays a spectator watching the target.
        setSpectator(player);
        setCamera(player, target);
    }

    private static void release(Object player, Object data) throws Exception {
        // Only an entity tagged for this player is discarded; the state below is cleared either
        // way.
        Object target = findTarget(player, data);
        if (target != null && ownsTarget(target, player)) {
            discard(target);
        }
        // Chunk coordinates are read before their keys are cleared, because parsing the cleared
        // empty strings would fall back to 0.
        int chunkX = parseInt(getString(data, CHUNK_X), 0);
        int chunkZ = parseInt(getString(data, CHUNK_Z), 0);
        putBoolean(data, ACTIVE, false);
        putString(data, TARGET, "");
        putString(data, CHUNK_X, "");
        putString(data, CHUNK_Z, "");
        // The camera returns to the player before the game mode is switched back, and the chunk is
        // unforced last.
        setCamera(player, player);
        setSurvival(player);
        forceLoad(player, false, chunkX << 4, chunkZ << 4);
    }

    private static Object findTarget(Object player, Object data) throws Exception {
        // getString returns "" for a missing key, so an absent target is handled the same as a
        // cleared one.
        String target = getString(data, TARGET);
        if (target.isEmpty()) {
            return null;
        }
        return callYujiMegumi("findEntity", new Class[]{Object.class, String.class}, player, target);
    }

    private static boolean ownsTarget(Object target, Object player) throws Exception {
        Object data = persistentData(target);
        // The owner is compared as UUID text, the same form that start stored.
        return data != null && getBoolean(data, MOB_MARK) && uuid(player).toString().equals(getString(data, MOB_OWNER));
    }

    /**
     * Reads a static holder field, calls its get to obtain the effect, then calls a one-argument
     * has-effect method on the player; any failure or non-Boolean result gives false.
     */
    private static boolean hasSukunaEffect(Object player) {
        try {
            Object effects = Class.forName("net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects")
                    .getField("SUKUNA_EFFECT").get(null);
            Object effect = invokeAny(effects, new String[]{"get"});
            if (effect == null) {
                return false;
            }
            // findCompatible accepts any parameter type that the effect's runtime class can be
            // assigned to, so a method declared for a supertype still matches.
            Method method = findCompatible(player.getClass(), "m_21023_", effect.getClass());
            if (method == null) {
                method = findCompatible(player.getClass(), "hasEffect", effect.getClass());
            }
            if (method == null) {
                return false;
            }
            Object result = method.invoke(player, effect);
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void setSpectator(Object player) throws Exception {
        callYujiMegumi("setSpectator", new Class[]{Object.class}, player);
    }

    private static void setSurvival(Object player) throws Exception {
        callYujiMegumi("setSurvival", new Class[]{Object.class}, player);
    }

    private static void setCamera(Object player, Object entity) throws Exception {
        callYujiMegumi("setCamera", new Class[]{Object.class, Object.class}, player, entity);
    }

    private static void forceLoad(Object player, boolean add, int x, int z) throws Exception {
        callYujiMegumi("forceLoad", new Class[]{Object.class, boolean.class, int.class, int.class}, player, add, x, z);
    }

    /**
     * Errors are swallowed, so start can discard a wrong spawn without raising a second exception.
     */
    private static void discard(Object entity) {
        try {
            callYujiMegumi("discard", new Class[]{Object.class}, entity);
        } catch (Throwable ignored) {
        }
    }

    /**
     * A failed call or a non-Boolean result counts as not alive, which makes enforce replace the
     * target.
     */
    private static boolean isAlive(Object entity) {
        try {
            Object result = callYujiMegumi("isAlive", new Class[]{Object.class}, entity);
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * The lookup runs on every call and uses exact parameter types; for primitive entries such as
     * double.class, invoke unboxes the boxed arguments.
     */
    private static Object callYujiMegumi(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = YujiMegumiBridge.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    /**
     * Returns null on any failure; ownsTarget reads that as not owned, and start then skips the
     * tags.
     */
    private static Object persistentData(Object entity) {
        try {
            return invokeAny(entity, new String[]{"getPersistentData"});
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static UUID uuid(Object entity) throws Exception {
        // If neither name matches, value is null and UUID.fromString("null") throws
        // IllegalArgumentException.
        Object value = invokeAny(entity, new String[]{"m_20148_", "getUUID"});
        if (value instanceof UUID) {
            return (UUID) value;
        }
        return UUID.fromString(String.valueOf(value));
    }

    private static double number(Object target, String srg, String mapped) throws Exception {
        Object value = invokeAny(target, new String[]{srg, mapped});
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0D;
    }

    /**
     * Tries each name in order and returns the first successful call's result. An
     * IllegalArgumentException moves on to the next name, while any other invoke error propagates.
     * A null target, no matching method, or a void method all give null.
     */
    private static Object invokeAny(Object target, String[] names, Object... args) throws Exception {
        if (target == null) {
            return null;
        }
        for (String name : names) {
            Method method = findByCount(target.getClass(), name, args.length);
            if (method != null) {
                try {
                    return method.invoke(target, args);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Walks from the runtime class up through its superclasses; at each level, declared methods of
     * any access are checked before public ones, which include inherited interface methods. Only
     * name and parameter count are matched, so among overloads the one returned depends on
     * reflection order.
     */
    private static Method findByCount(Class<?> type, String name, int args) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args) {
                    try {
                        // Even if setAccessible fails, the method is still returned, and a later
                        // invoke may then fail.
                        method.setAccessible(true);
                    } catch (Throwable ignored) {
                    }
                    return method;
                }
            }
            for (Method method : current.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args) {
                    return method;
                }
            }
        }
        return null;
    }

    /**
     * Unlike findByCount, this checks declared methods only and requires exactly one parameter
     * whose type accepts arg.
     */
    private static Method findCompatible(Class<?> type, String name, Class<?> arg) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isAssignableFrom(arg)) {
                    try {
                        method.setAccessible(true);
                    } catch (Throwable ignored) {
                    }
                    return method;
                }
            }
        }
        return null;
    }

    private static boolean getBoolean(Object data, String key) {
        return SafeNbtBridge.getBoolean(data, key);
    }

    private static String getString(Object data, String key) {
        // Returns the first non-null value from either name, or "" otherwise, so callers never get
        // null.
        for (String name : new String[]{"m_128461_", "getString"}) {
            try {
                Method method = findExact(data.getClass(), name, String.class);
                Object value = method == null ? null : method.invoke(data, key);
                if (value != null) {
                    return String.valueOf(value);
                }
            } catch (Throwable ignored) {
            }
        }
        return "";
    }

    private static void putBoolean(Object data, String key, boolean value) {
        // Stops after the first name that is found and invoked; if both fail, the write is
        // silently skipped, and putString below behaves the same way.
        for (String name : new String[]{"m_128379_", "putBoolean"}) {
            try {
                Method method = findExact(data.getClass(), name, String.class, boolean.class);
                if (method != null) {
                    method.invoke(data, key, value);
                    return;
                }
            } catch (Throwable ignored) {
            }
        }
    }

    private static void putString(Object data, String key, String value) {
        for (String name : new String[]{"m_128359_", "putString"}) {
            try {
                Method method = findExact(data.getClass(), name, String.class, String.class);
                if (method != null) {
                    method.invoke(data, key, value);
                    return;
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Matches exact parameter types at each level; a NoSuchMethodException at one level moves the
     * search up to the superclass.
     */
    private static Method findExact(Class<?> type, String name, Class<?>... args) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                Method method = current.getDeclaredMethod(name, args);
                try {
                    method.setAccessible(true);
                } catch (Throwable ignored) {
                }
                return method;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Returns the fallback for null, empty or non-numeric text.
     */
    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static int floorToChunk(double value) {
        // The cast binds before the shift, and >> rounds toward negative infinity, so -17 becomes
        // -2, which matches the 16-block grid for negative coordinates.
        return (int) Math.floor(value) >> 4;
    }
}
