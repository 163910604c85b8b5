/*
 * Reads a boolean flag from a tag object by reflection. It first tries a getter returning
 * primitive boolean, then a getter returning primitive byte, where any non-zero byte counts as
 * true. The getters it finds are cached per tag class. A null tag or key, a missing getter, or a
 * failed invocation gives false.
 */
package jp.solvenex;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads boolean flags from tag objects by reflection, falling back to a byte
 * getter when no boolean getter is available.
 */
public final class SafeNbtBridge {
    /**
     * computeIfAbsent stores nothing when find returns null, so a class lacking a getter gets no
     * entry and is searched again on each call.
     */
    private static final Map<Class<?>, Method> BOOL = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Method> BYTE = new ConcurrentHashMap<>();

    private SafeNbtBridge() {
    }

    public static boolean getBoolean(Object tag, String key) {
        if (tag == null || key == null) {
            return false;
        }

        try {
            Method boolMethod = BOOL.computeIfAbsent(tag.getClass(), SafeNbtBridge::findBoolean);
            if (boolMethod != null) {
                Object value = boolMethod.invoke(tag, key);
                // Once a boolean getter exists and returns normally, its answer is final: a
                // non-Boolean result is false, and the byte getter is tried only if this one is
                // absent or throws.
                return value instanceof Boolean && (Boolean) value;
            }
        } catch (Throwable ignored) {
        }

        try {
            Method byteMethod = BYTE.computeIfAbsent(tag.getClass(), SafeNbtBridge::findByte);
            if (byteMethod == null) {
                return false;
            }

            Object value = byteMethod.invoke(tag, key);
            // For example, a stored byte of 1 gives true, 0 gives false, and -1 gives true.
            return value instanceof Number && ((Number) value).byteValue() != 0;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static Method findBoolean(Class<?> type) {
        return find(type, new String[]{"m_128471_", "getBoolean"}, boolean.class);
    }

    private static Method findByte(Class<?> type) {
        return find(type, new String[]{"m_128445_", "getByte"}, byte.class);
    }

    /**
     * getMethod finds only public methods, inherited ones included, taking a single String. The
     * return type must equal the requested primitive exactly, so a getter returning the Boolean
     * wrapper is skipped.
     */
    private static Method find(Class<?> type, String[] names, Class<?> returnType) {
        for (String name : names) {
            try {
                Method method = type.getMethod(name, String.class);
                if (method.getReturnType() == returnType) {
                    method.setAccessible(true);
                    return method;
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }
}
