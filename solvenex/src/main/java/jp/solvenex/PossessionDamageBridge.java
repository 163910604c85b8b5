/*
 * Decides whether damage to an entity should be blocked: it is blocked while the entity's
 * persistent data carries the possession flag, read reflectively through SafeNbtBridge, or while a
 * countdown set by arm() is still positive. tick() lowers that countdown by one per call and drops
 * the entry at the end, so each armed entity must be ticked for its grace window to expire.
 */
package jp.solvenex;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class PossessionDamageBridge {
    private static final String TAG_ACTIVE = "JJCL_MEGUMI_POSSESSED";
    /**
     * Counted in tick() calls: after arm(), blocking holds until the twentieth tick() call removes
     * the entry.
     */
    private static final int DEATH_GRACE_TICKS = 20;

    private static final Map<Object, Integer> GRACE = Collections.synchronizedMap(new WeakHashMap<>());
    private static volatile Method GET_PERSISTENT_DATA;

    private PossessionDamageBridge() {}

    public static boolean shouldBlock(Object victim) {
        if (victim == null) return false;
        try {
            Object data = persistentTag(victim);
            if (data != null && SafeNbtBridge.getBoolean(data, TAG_ACTIVE)) return true;
        } catch (Throwable ignored) {}
        synchronized (GRACE) {
            Integer ticks = GRACE.get(victim);
            return ticks != null && ticks > 0;
        }
    }

    public static void arm(Object victim) {
        if (victim == null) return;
        synchronized (GRACE) {
            GRACE.put(victim, DEATH_GRACE_TICKS);
        }
    }

    public static void tick(Object player) {
        if (player == null) return;
        synchronized (GRACE) {
            Integer ticks = GRACE.get(player);
            if (ticks == null) return;
            // A remaining count of 1 is removed rather than stored as 0, so a present entry always
            // means blocking.
            if (ticks <= 1) GRACE.remove(player);
            else GRACE.put(player, ticks - 1);
        }
    }

    private static Object persistentTag(Object player) throws Exception {
        Method method = GET_PERSISTENT_DATA;
        // The shared cache is reused only when its declaring class is a supertype of this entity's
        // class; otherwise it is looked up again and overwritten.
        if (method == null || !method.getDeclaringClass().isAssignableFrom(player.getClass())) {
            method = findNoArg(player.getClass(), "getPersistentData");
            GET_PERSISTENT_DATA = method;
        }
        return method == null ? null : method.invoke(player);
    }

    private static Method findNoArg(Class<?> type, String name) {
        Class<?> current = type;
        // Tries public methods (inherited included), then non-public ones declared at each level,
        // walking up superclasses; returns null if none match.
        while (current != null) {
            try {
                Method method = current.getMethod(name);
                method.setAccessible(true);
                return method;
            } catch (Throwable ignored) {}
            try {
                Method method = current.getDeclaredMethod(name);
                method.setAccessible(true);
                return method;
            } catch (Throwable ignored) {}
            current = current.getSuperclass();
        }
        return null;
    }
}
