/*
 * When a living entity dies, checks its tag for the Sukuna mark and an owner UUID, then looks up
 * that owner as an online player in the dying entity's level. For that player it clears finger
 * state, removes the Sukuna effect, blanks the remaining-ticks timer and calls
 * YujiSukunaEffectBridge.release. All helpers are reached by reflection looked up again on each
 * call, without caching. Each early return means the death needs no cleanup.
 */
package jp.solvenex;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * When a Sukuna marked with a Yuji owner dies, clears the owning player's
 * finger state, Sukuna effect and remaining-ticks timer.
 */
public final class YujiSukunaDefeatBridge {
    private static final String MOB_MARK = "JJCL_YUJI_EFFECT_SUKUNA";
    private static final String MOB_OWNER = "JJCL_YUJI_EFFECT_OWNER";
    private static final String TIMER = "JJCL_YUJI_SUKUNA_REMAINING_TICKS";

    private YujiSukunaDefeatBridge() {}

    public static void onDeath(Object livingEntity) {
        if (livingEntity == null) {
            return;
        }
        try {
            // The bridge class is loaded by name at runtime rather than referenced directly.
            Class<?> megumi = Class.forName("jp.solvenex.YujiMegumiBridge");
            Object tag = invoke(megumi, "tag", new Class[] { Object.class }, livingEntity);
            if (tag == null) {
                return;
            }
            Object marked = invoke(megumi, "getBool",
                    new Class[] { Object.class, String.class }, tag, MOB_MARK);
            // Only a Boolean true goes on; null or any other type ends the call.
            if (!(marked instanceof Boolean) || !((Boolean) marked)) {
                return;
            }
            Object ownerValue = invoke(megumi, "getString",
                    new Class[] { Object.class, String.class }, tag, MOB_OWNER);
            // A null or empty owner ends the call. A malformed UUID makes fromString throw
            // IllegalArgumentException, which is caught, so nothing is cleared.
            String ownerText = ownerValue == null ? "" : ownerValue.toString();
            if (ownerText.isEmpty()) {
                return;
            }
            UUID ownerId = UUID.fromString(ownerText);
            Object level = invoke(megumi, "level", new Class[] { Object.class }, livingEntity);
            if (level == null) {
                return;
            }
            // The owner is looked up through the dying entity's level; if the owner is offline,
            // nothing is cleared.
            Object player = invoke(megumi, "findOnlinePlayer",
                    new Class[] { Object.class, UUID.class }, level, ownerId);
            if (player == null) {
                return;
            }
            // All cleanup shares one try block, so an exception in one step skips the later steps.
            // removeSukunaEffect has its own catch, so its failures do not stop them.
            invoke(megumi, "clearFingerState", new Class[] { Object.class }, player);
            removeSukunaEffect(player);
            Object playerTag = invoke(megumi, "tag", new Class[] { Object.class }, player);
            if (playerTag != null) {
                // The timer is overwritten with an empty string rather than removed.
                invoke(megumi, "putString",
                        new Class[] { Object.class, String.class, String.class },
                        playerTag, TIMER, "");
            }
            // The release call is guarded by the same non-null tag condition and receives the
            // player and that tag.
            if (playerTag != null) {
                Method release = Class.forName("jp.solvenex.YujiSukunaEffectBridge")
                        .getDeclaredMethod("release", Object.class, Object.class);
                release.setAccessible(true);
                release.invoke(null, player, playerTag);
            }
        } catch (Throwable ignored) {
        }
    }

    private static Object invoke(Class<?> owner, String name, Class<?>[] parameters,
            Object... arguments) throws Exception {
        // The method is looked up and made accessible on every call, with no cache.
        Method method = owner.getDeclaredMethod(name, parameters);
        method.setAccessible(true);
        return method.invoke(null, arguments);
    }

    private static void removeSukunaEffect(Object entity) {
        try {
            Class<?> effects = Class.forName("net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects");
            // getField only finds public fields, so SUKUNA_EFFECT must be public in that class.
            Field field = effects.getField("SUKUNA_EFFECT");
            Object holder = field.get(null);
            if (holder == null) {
                return;
            }
            // Looks for a zero-argument get on the holder's class or its superclasses, which
            // returns the effect object.
            Method get = findMethod(holder.getClass(), new String[] { "get" }, 0, null);
            if (get == null) {
                return;
            }
            Object effect = get.invoke(holder);
            if (effect == null) {
                return;
            }
            // Either method name is accepted, as long as it takes one parameter whose type can
            // accept the effect's runtime class.
            Method remove = findMethod(entity.getClass(),
                    new String[] { "m_21195_", "removeEffect" }, 1, effect.getClass());
            if (remove != null) {
                remove.invoke(entity, effect);
            }
        } catch (Throwable ignored) {
        }
    }

    private static Method findMethod(Class<?> type, String[] names,
            int parameterCount, Class<?> firstParameter) {
        // Searches from the given class up through its superclasses and returns the first match.
        // Within one class, the order follows getDeclaredMethods, which the platform does not
        // specify.
        for (Class<?> cursor = type; cursor != null; cursor = cursor.getSuperclass()) {
            for (Method method : cursor.getDeclaredMethods()) {
                if (method.getParameterCount() != parameterCount) {
                    continue;
                }
                boolean nameMatches = false;
                for (String name : names) {
                    if (method.getName().equals(name)) {
                        nameMatches = true;
                        break;
                    }
                }
                // The type test applies only to one-parameter searches with a known first type.
                // Zero-parameter searches match on name alone.
                if (nameMatches && (parameterCount != 1 || firstParameter == null
                        || method.getParameterTypes()[0].isAssignableFrom(firstParameter))) {
                    try {
                        // A failed setAccessible is ignored and the method is still returned; if
                        // it is then inaccessible, the invoke throws into the caller's catch.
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
