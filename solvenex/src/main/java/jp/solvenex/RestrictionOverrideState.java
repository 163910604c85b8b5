/*
 * Stores and reads a per-player flag in the player's persistent data that turns off all
 * restrictions; ProfessionPolicyBridge treats a true flag as a bypass. Reads fall back to false
 * and writes fail silently. Method lookup tries public members first, then declared ones, for each
 * candidate name.
 */
package jp.solvenex;

import java.lang.reflect.Method;
import java.util.Arrays;

public final class RestrictionOverrideState {
    private static final String KEY = "JJCL_ALL_RESTRICTIONS_DISABLED";
    private RestrictionOverrideState() {}
    /**
     * A null player is never overridden, and any lookup failure also reads as false.
     */
    public static boolean isEnabled(Object player) {
        return player != null && getBoolean(player, KEY);
    }
    /**
     * A null player or null persistent data makes this a no-op.
     */
    public static void set(Object player, boolean enabled) {
        put(player, KEY, enabled);
    }
    private static boolean getBoolean(Object player, String key) {
        try {
            Object data = invokeNoArg(player, "getPersistentData");
            if (data == null) return false;
            Object value = invokeOne(data, key, "getBoolean", "m_128471_");
            return Boolean.TRUE.equals(value);
        } catch (Throwable ignored) {
            return false;
        }
    }
    private static void put(Object player, String key, boolean value) {
        if (player == null) return;
        try {
            Object data = invokeNoArg(player, "getPersistentData");
            if (data == null) return;
            invokeTwo(data, key, value, "putBoolean", "m_128379_");
        } catch (Throwable ignored) {
        }
    }
    private static Object invokeNoArg(Object target, String name) throws Exception {
        return find(target.getClass(), name, 0).invoke(target);
    }
    private static Object invokeOne(Object target, Object arg, String... names) throws Exception {
        return findAny(target.getClass(), 1, names).invoke(target, arg);
    }
    private static Object invokeTwo(Object target, Object arg1, Object arg2, String... names) throws Exception {
        return findAny(target.getClass(), 2, names).invoke(target, arg1, arg2);
    }
    /**
     * Names are tried in order and the first one found wins. If none is found, the exception lists
     * all the names.
     */
    private static Method findAny(Class<?> type, int count, String... names) throws NoSuchMethodException {
        for (String name : names) {
            try { return find(type, name, count); } catch (NoSuchMethodException ignored) {}
        }
        throw new NoSuchMethodException(Arrays.toString(names));
    }
    /**
     * Public methods, inherited ones included, are searched first. Then this class's own declared
     * methods are searched and made accessible where that is permitted.
     */
    private static Method find(Class<?> type, String name, int count) throws NoSuchMethodException {
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == count) return m;
        }
        for (Method m : type.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == count) {
                try { m.setAccessible(true); } catch (Throwable ignored) {}
                return m;
            }
        }
        throw new NoSuchMethodException(name + "/" + count);
    }
}
