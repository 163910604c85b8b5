/*
 * Keeps possession state in line with a player's technique. Technique 6 or 21 enforces possession
 * through YujiMegumiBridge. Otherwise, a player whose JJCL_MEGUMI_POSSESSED tag is set is
 * released. The YujiMegumiBridge methods and getPersistentData are resolved reflectively and
 * cached in volatile static fields. All errors are swallowed.
 */
package jp.solvenex;

import java.lang.reflect.Method;

public final class FingerScopeBridge {
    /**
     * Each slot is filled on first use by invokePrivate, chosen by its boolean flag.
     */
    private static volatile Method ENFORCE_POSSESSION;
    private static volatile Method RELEASE_POSSESSION;
    /**
     * Cached for the last player class seen, and reused only while its declaring class is
     * assignable from the current player's class.
     */
    private static volatile Method GET_PERSISTENT_DATA;

    private FingerScopeBridge() {}

    public static boolean isMegumi(Object player) {
        if (player == null) {
            return false;
        }
        try {
            // Any reflection failure counts as not technique 6.
            return ReflectionBridge.techniqueId(player) == 6;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static void enforcePossessionScoped(Object player) {
        try {
            if (player == null) {
                return;
            }
            // Example: technique 21 enforces and never checks the tag. Technique 3 with the tag
            // set releases, and with the tag unset does nothing.
            if (isMegumi(player) || ReflectionBridge.techniqueId(player) == 21) {
                invokePrivate("enforcePossession", player, true);
                return;
            }
            if (hasMegumiPossessionTag(player)) {
                invokePrivate("releasePossession", player, false);
            }
        } catch (Throwable ignored) {
            // Fail-soft: possession handling must never throw.
        }
    }

    private static boolean hasMegumiPossessionTag(Object player) {
        try {
            Method getPersistentData = GET_PERSISTENT_DATA;
            // Players of unrelated classes replace the cached handle, so alternating between them
            // repeats the lookup.
            if (getPersistentData == null || !getPersistentData.getDeclaringClass().isAssignableFrom(player.getClass())) {
                getPersistentData = findNoArg(player.getClass(), "getPersistentData");
                GET_PERSISTENT_DATA = getPersistentData;
            }
            if (getPersistentData == null) {
                return false;
            }
            Object nbtValue = getPersistentData.invoke(player);
            // The read goes through SafeNbtBridge, and any throwable here yields false.
            return SafeNbtBridge.getBoolean(nbtValue, "JJCL_MEGUMI_POSSESSED");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * The flag picks the cache slot, and name is used only on the first lookup for that slot.
     * Callers pair "enforcePossession" with true and "releasePossession" with false. The method is
     * invoked as static with a null target.
     */
    private static void invokePrivate(String name, Object player, boolean enforcePossession) throws Exception {
        Method method = enforcePossession ? ENFORCE_POSSESSION : RELEASE_POSSESSION;
        if (method == null) {
            method = YujiMegumiBridge.class.getDeclaredMethod(name, Object.class);
            method.setAccessible(true);
            if (enforcePossession) {
                ENFORCE_POSSESSION = method;
            } else {
                RELEASE_POSSESSION = method;
            }
        }
        method.invoke(null, player);
    }

    /**
     * For each class, getMethod is tried first; it also finds inherited public methods.
     * getDeclaredMethod is then tried for non-public ones. Returns null when no class in the chain
     * has the method.
     */
    private static Method findNoArg(Class<?> type, String name) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                Method method = current.getMethod(name);
                method.setAccessible(true);
                return method;
            } catch (Throwable ignored) {
                try {
                    Method method = current.getDeclaredMethod(name);
                    method.setAccessible(true);
                    return method;
                } catch (Throwable ignoredAgain) {
                }
            }
        }
        return null;
    }
}
