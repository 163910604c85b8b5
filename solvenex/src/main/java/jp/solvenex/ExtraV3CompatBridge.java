/*
 * Reads the player's persisted JJC_EXTRA_MODE number and reports whether it rounds to 4. Each
 * lookup tries alternative method names in order, and any missing method, null or exception gives
 * false.
 */
package jp.solvenex;

import java.lang.reflect.Method;

public final class ExtraV3CompatBridge {
    private static final String EXTRA_MODE = "JJC_EXTRA_MODE";
    private static final int RYUJIN_MODE = 4;

    private ExtraV3CompatBridge() {}

    public static boolean isRyujin(Object player) {
        if (player == null) {
            return false;
        }
        try {
            Object data = invokeNoArg(player, "getPersistentData", "m_20240_");
            if (data == null) {
                return false;
            }
            Object value = invokeOneArg(data, EXTRA_MODE, "getDouble", "m_128459_");
            // Example: 4.0 or 3.6 round to 4 and give true, while 4.5 rounds to 5 and gives false.
            // A non-Number result gives false.
            return value instanceof Number && Math.round(((Number) value).doubleValue()) == RYUJIN_MODE;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Names are tried in order, each across the whole hierarchy, so the first listed name takes
     * priority. Returns null if none match.
     */
    private static Object invokeNoArg(Object target, String... names) throws Exception {
        for (String name : names) {
            Method method = findMethod(target.getClass(), name, 0);
            if (method != null) {
                return method.invoke(target);
            }
        }
        return null;
    }

    private static Object invokeOneArg(Object target, Object arg, String... names) throws Exception {
        for (String name : names) {
            Method method = findMethod(target.getClass(), name, 1);
            if (method != null) {
                return method.invoke(target, arg);
            }
        }
        return null;
    }

    /**
     * At each level, declared methods are checked before public ones. getMethods also lists
     * inherited public methods, so a superclass match can be returned from the subclass level. A
     * failed setAccessible is ignored; invoke may then throw, and isRyujin catches that.
     */
    private static Method findMethod(Class<?> type, String name, int params) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == params) {
                    try {
                        method.setAccessible(true);
                    } catch (Throwable ignored) {
                    }
                    return method;
                }
            }
            for (Method method : current.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == params) {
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
}
