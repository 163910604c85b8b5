/*
 * When a player whose technique id is 21 eats a finger, spawns a "SUKUNA" entity at the player's
 * position and yaw, then starts possession. This is skipped when the player's tag has
 * JJCL_MEGUMI_POSSESSED set to true. Every step calls a static method of YujiMegumiBridge found by
 * name and cached in a volatile field on first use. Any failure is swallowed so that eating the
 * finger itself goes ahead.
 */
package jp.solvenex;

import java.lang.reflect.Method;

/**
 * 虎杖が指を食べたとき、伏黒の憑依フラグが無ければ宿儺を生成して憑依を開始する薄い橋渡し。
 */
public final class YujiFingerPossessionBridge {
    /**
     * Each field caches the method for one key in method(); null means it has not been resolved
     * yet.
     */
    private static volatile Method TAG;
    private static volatile Method GET_BOOL;
    private static volatile Method LEVEL;
    private static volatile Method COORD;
    private static volatile Method ROTATION;
    private static volatile Method SPAWN;
    private static volatile Method ACTIVATE;

    private YujiFingerPossessionBridge() {
    }

    public static void onYujiFingerEaten(Object player) {
        try {
            if (player == null || ReflectionBridge.techniqueId(player) != 21) {
                return;
            }
            Object tag = invoke(method("tag", Object.class), player);
            // A null tag skips the possession check, and spawning continues.
            if (tag != null) {
                Object possessed = invoke(
                        method("getBool", Object.class, String.class),
                        tag, "JJCL_MEGUMI_POSSESSED");
                if (Boolean.TRUE.equals(possessed)) {
                    return;
                }
            }

            Object level = invoke(method("level", Object.class), player);
            if (level == null) {
                return;
            }
            // If coord returns null or a non-Number, the cast throws. The catch block then ends
            // the call before anything is spawned.
            double x = ((Number) invoke(method("coord", Object.class, String.class, String.class),
                    player, "m_20185_", "getX")).doubleValue();
            double y = ((Number) invoke(method("coord", Object.class, String.class, String.class),
                    player, "m_20186_", "getY")).doubleValue();
            double z = ((Number) invoke(method("coord", Object.class, String.class, String.class),
                    player, "m_20189_", "getZ")).doubleValue();

            float yaw = ((Number) invoke(method("rotation", Object.class), player)).floatValue();
            // The yaw is used only for the spawn; activatePossession later receives just x and z.
            Object summon = invoke(method("spawn", Object.class, String.class,
                            double.class, double.class, double.class, float.class),
                    level, "SUKUNA", x, y, z, yaw);
            if (summon == null) {
                return;
            }
            invoke(method("activatePossession", Object.class, Object.class,
                    double.class, double.class), player, summon, x, z);
        } catch (Throwable ignored) {
            // 失敗しても指の消費自体は妨げない。
        }
    }

    /**
     * The key is also the method name. The parameter types matter only on the first lookup; later
     * calls get the cached method whatever types they pass. Keys outside the switch are looked up
     * again on every call. Two threads racing here may both resolve and store the method, which
     * gives the same result.
     */
    private static Method method(String key, Class<?>... parameters) throws Exception {
        Method cached = switch (key) {
            case "tag" -> TAG;
            case "getBool" -> GET_BOOL;
            case "level" -> LEVEL;
            case "coord" -> COORD;
            case "rotation" -> ROTATION;
            case "spawn" -> SPAWN;
            case "activatePossession" -> ACTIVATE;
            default -> null;
        };
        if (cached != null) {
            return cached;
        }
        // 初回だけYujiMegumiBridgeから反射で取得してキャッシュする。
        Method method = YujiMegumiBridge.class.getDeclaredMethod(key, parameters);
        method.setAccessible(true);
        switch (key) {
            case "tag" -> TAG = method;
            case "getBool" -> GET_BOOL = method;
            case "level" -> LEVEL = method;
            case "coord" -> COORD = method;
            case "rotation" -> ROTATION = method;
            case "spawn" -> SPAWN = method;
            case "activatePossession" -> ACTIVATE = method;
            default -> {
            }
        }
        return method;
    }

    private static Object invoke(Method method, Object... args) throws Exception {
        // Every target is static, so the receiver is null.
        return method.invoke(null, args);
    }
}
