/*
 * Reports true only for a spectator player whose persistent data has either of two possession
 * flags set, so the caller can skip its ordinary policy tick. Each check calls a method
 * reflectively, trying the mapped name first and then the srg name. Any reflection or linkage
 * failure makes the answer false.
 */
package jp.solvenex;

public final class JJCLPossessionCompatGuard {

    private JJCLPossessionCompatGuard() {
    }

    public static boolean skipOrdinaryPolicyTick(Object player) {
        if (player == null) return false;
        try {
            if (!bool(player, "isSpectator", "m_5833_")) return false;
            // getPersistentData is looked up only under this one name, with no srg alternative.
            Object data = player.getClass().getMethod("getPersistentData").invoke(player);
            if (data == null) return false;
            // The two flags are OR-ed, so the second is read only when the first is false.
            return bool(data, "getBoolean", "m_128471_", "JJCL_GOJO_POSSESSION_ACTIVE")
                    || bool(data, "getBoolean", "m_128471_", "JJCL_YUJI_SUKUNA_EFFECT_POSSESSED");
        } catch (Exception | LinkageError ignored) {
            return false;
        }
    }

    private static boolean bool(Object target, String mappedName, String srgName) throws ReflectiveOperationException {
        ReflectiveOperationException last = null;
        // The first name that resolves and invokes successfully decides the result. Only a Boolean
        // TRUE return counts as true, and any other value gives false.
        for (String name : new String[]{mappedName, srgName}) {
            try {
                return Boolean.TRUE.equals(target.getClass().getMethod(name).invoke(target));
            } catch (ReflectiveOperationException e) {
                last = e;
            }
        }
        // When both names fail, the second name's exception is rethrown, and
        // skipOrdinaryPolicyTick turns it into false in its catch.
        if (last != null) throw last;
        return false;
    }

    /**
     * Same two-name fallback as above, for getters that take one String key.
     */
    private static boolean bool(Object target, String mappedName, String srgName, String arg) throws ReflectiveOperationException {
        ReflectiveOperationException last = null;
        for (String name : new String[]{mappedName, srgName}) {
            try {
                return Boolean.TRUE.equals(target.getClass().getMethod(name, String.class).invoke(target, arg));
            } catch (ReflectiveOperationException e) {
                last = e;
            }
        }
        if (last != null) throw last;
        return false;
    }
}
