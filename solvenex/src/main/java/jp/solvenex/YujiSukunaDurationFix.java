/*
 * Drives a per-player possession state machine kept in the player's persistent data. It reaches
 * the data and actions through private static methods of YujiSukunaEffectBridge, looked up by
 * reflection on first use and cached in volatile fields. On each call, tick reads the ACTIVE flag
 * and whether the player has the effect, and clears the TIMER key. It then picks one bridge
 * action: enforce while both hold, release once the flag is set but the effect is gone, or start
 * when the flag is unset, the effect is present and the technique id is 21. Any failure is
 * swallowed, so a failing step leaves that tick unfinished.
 */
package jp.solvenex;

import java.lang.reflect.Method;

public final class YujiSukunaDurationFix {
    private static final int YUJI_TECHNIQUE = 21;
    private static final String ACTIVE = "JJCL_YUJI_SUKUNA_EFFECT_POSSESSED";
    private static final String TIMER = "JJCL_YUJI_SUKUNA_REMAINING_TICKS";

    /**
     * Lazily resolved handles to bridge methods; if threads race on first use, each just repeats
     * the lookup and stores an equal Method.
     */
    private static volatile Method persistentDataMethod;
    private static volatile Method getBooleanMethod;
    private static volatile Method putStringMethod;
    private static volatile Method hasEffectMethod;
    private static volatile Method startMethod;
    private static volatile Method enforceMethod;
    private static volatile Method releaseMethod;

    private YujiSukunaDurationFix() {
    }

    public static void tick(Object player) {
        if (player == null) {
            return;
        }
        // Any Throwable ends the tick without rethrowing, including an InvocationTargetException
        // that wraps an error raised inside a bridge method.
        try {
            Object data = persistentData(player);
            if (data == null) {
                return;
            }
            // Read before any bridge call, because enforce, start and release may rewrite the
            // ACTIVE key in this same data.
            boolean active = getBoolean(data, ACTIVE);
            boolean hasEffect = hasSukunaEffect(player);
            // Runs on every tick that gets this far, whatever branch follows, so the TIMER key
            // holds an empty string after each such call.
            putString(data, TIMER, "");
            // Release runs on the first tick where the flag is set but the effect is missing;
            // release clears the flag, so the next tick skips this branch.
            if (active) {
                if (hasEffect) {
                    invokeBridge(enforce(), player, data);
                } else {
                    invokeBridge(release(), player, data);
                }
                return;
            }
            // Starting needs both the effect and technique 21; with the flag unset and either one
            // missing, the tick changes nothing beyond the TIMER key.
            if (hasEffect && rawTechniqueId(player) == YUJI_TECHNIQUE) {
                invokeBridge(start(), player, data);
            }
        } catch (Throwable ignored) {
        }
    }

    private static Object persistentData(Object player) throws Exception {
        Method method = persistentDataMethod;
        if (method == null) {
            // The lookup uses Object parameter types to match the bridge's signature, and the
            // method is made accessible because it is private there.
            method = bridgeClass().getDeclaredMethod("persistentData", Object.class);
            method.setAccessible(true);
            persistentDataMethod = method;
        }
        return method.invoke(null, player);
    }

    private static boolean getBoolean(Object data, String key) throws Exception {
        Method method = getBooleanMethod;
        if (method == null) {
            method = bridgeClass().getDeclaredMethod("getBoolean", Object.class, String.class);
            method.setAccessible(true);
            getBooleanMethod = method;
        }
        // Boolean.TRUE.equals turns a null or non-Boolean result into false.
        return Boolean.TRUE.equals(method.invoke(null, data, key));
    }

    private static void putString(Object data, String key, String value) throws Exception {
        Method method = putStringMethod;
        if (method == null) {
            method = bridgeClass().getDeclaredMethod("putString", Object.class, String.class, String.class);
            method.setAccessible(true);
            putStringMethod = method;
        }
        method.invoke(null, data, key, value);
    }

    private static boolean hasSukunaEffect(Object player) throws Exception {
        Method method = hasEffectMethod;
        if (method == null) {
            method = bridgeClass().getDeclaredMethod("hasSukunaEffect", Object.class);
            method.setAccessible(true);
            hasEffectMethod = method;
        }
        return Boolean.TRUE.equals(method.invoke(null, player));
    }

    private static int rawTechniqueId(Object player) throws Exception {
        return ReflectionBridge.techniqueId(player);
    }

    private static Method start() throws Exception {
        Method method = startMethod;
        if (method == null) {
            method = bridgeClass().getDeclaredMethod("start", Object.class, Object.class);
            method.setAccessible(true);
            startMethod = method;
        }
        return method;
    }

    private static Method enforce() throws Exception {
        Method method = enforceMethod;
        if (method == null) {
            method = bridgeClass().getDeclaredMethod("enforce", Object.class, Object.class);
            method.setAccessible(true);
            enforceMethod = method;
        }
        return method;
    }

    private static Method release() throws Exception {
        Method method = releaseMethod;
        if (method == null) {
            method = bridgeClass().getDeclaredMethod("release", Object.class, Object.class);
            method.setAccessible(true);
            releaseMethod = method;
        }
        return method;
    }

    private static void invokeBridge(Method method, Object player, Object data) throws Exception {
        method.invoke(null, player, data);
    }

    /**
     * Each accessor reaches this only until its cached Method is set, so the class is resolved by
     * name at most a few times.
     */
    private static Class<?> bridgeClass() throws ClassNotFoundException {
        return Class.forName("jp.solvenex.YujiSukunaEffectBridge");
    }
}
