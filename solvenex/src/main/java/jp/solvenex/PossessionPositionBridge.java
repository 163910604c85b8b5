/*
 * Reads an entity's coordinates and horizontal rotation by calling public no-argument getters by
 * name through reflection. A null entity, missing methods, a failing call or a non-numeric result
 * gives zero instead of an exception.
 */
package jp.solvenex;

import java.lang.reflect.Method;

public final class PossessionPositionBridge {
    private PossessionPositionBridge() {
    }

    public static double x(Object entity) {
        return number(call(entity, new String[]{"m_20185_", "getX"}));
    }

    public static double y(Object entity) {
        return number(call(entity, new String[]{"m_20186_", "getY"}));
    }

    public static double z(Object entity) {
        return number(call(entity, new String[]{"m_20189_", "getZ"}));
    }

    public static float yRot(Object entity) {
        Object value = call(entity, new String[]{"m_146908_", "getYRot"});
        return value instanceof Number ? ((Number) value).floatValue() : 0.0F;
    }

    private static Object call(Object entity, String[] names) {
        if (entity == null) {
            return null;
        }
        // Names are tried in order. Any throwable, whether from lookup or from the getter itself,
        // falls through to the next name.
        for (String name : names) {
            try {
                Method method = entity.getClass().getMethod(name);
                method.setAccessible(true);
                return method.invoke(entity);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    private static double number(Object value) {
        // Any Number subtype is widened or narrowed, so a float getter such as a rotation still
        // converts.
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0D;
    }
}
