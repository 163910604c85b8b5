/*
 * Gates two skill advancements in the "jujutsucraft" namespace by technique id and grade.
 * DEEP_CONCENTRATION applies to ITADORI_YUJI (21) and needs Grade.SEMI_GRADE_1;
 * WORLD_CUTTING_SLASH applies to SUKUNA (1) or MAHORAGA (16) and needs Grade.SPECIAL.
 * shouldBlockAdvancement refuses the award up front, and onTick revokes a held advancement on
 * every call while the grade check still fails. Technique id, grade, resource parts and revocation
 * all come from ReflectionBridge, its non-public members reached reflectively. Any failure means
 * no block and no revoke.
 */
package jp.solvenex;

import java.lang.reflect.Method;

/**
 * Blocks and revokes technique-specific skill advancements while the player's
 * current grade is below the required one.
 */
public final class SpecialUnlockBridge {
    private static final int SUKUNA = 1;
    private static final int MAHORAGA = 16;
    private static final int ITADORI_YUJI = 21;
    private static final String DEEP_CONCENTRATION = "skill_deep_concentration";
    private static final String WORLD_CUTTING_SLASH = "skill_dismantle_cut_the_world";

    private SpecialUnlockBridge() {
    }

    public static boolean shouldBlockAdvancement(Object player, Object advancement) {
        if (player == null || advancement == null) {
            return false;
        }

        try {
            // The resource part read with the first method name must equal "jujutsucraft". The
            // part read with the second is then compared with the skill paths, so the same path in
            // another namespace is never blocked.
            if (!"jujutsucraft".equals(resourcePart(advancement, "m_135827_"))) {
                return false;
            }

            String path = resourcePart(advancement, "m_135815_");
            int techniqueId = ReflectionBridge.techniqueId(player);
            Grade grade = currentGrade(player);

            // Blocks only when grade.allows(SEMI_GRADE_1) is false. For technique 21, any other
            // path falls through to the final false.
            if (techniqueId == ITADORI_YUJI && DEEP_CONCENTRATION.equals(path)) {
                return !grade.allows(Grade.SEMI_GRADE_1);
            }

            if ((techniqueId == SUKUNA || techniqueId == MAHORAGA) && WORLD_CUTTING_SLASH.equals(path)) {
                return !grade.allows(Grade.SPECIAL);
            }
        } catch (Throwable ignored) {
            return false;
        }

        return false;
    }

    public static void onTick(Object player) {
        if (player == null) {
            return;
        }

        try {
            int techniqueId = ReflectionBridge.techniqueId(player);
            Grade grade = currentGrade(player);

            // The two checks are independent, but a single technique id can satisfy at most one,
            // so one call revokes at most one advancement.
            if (techniqueId == ITADORI_YUJI && !grade.allows(Grade.SEMI_GRADE_1)) {
                revokeAdvancement(player, DEEP_CONCENTRATION);
            }

            if ((techniqueId == SUKUNA || techniqueId == MAHORAGA)
                    && !grade.allows(Grade.SPECIAL)) {
                revokeAdvancement(player, WORLD_CUTTING_SLASH);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * getDeclaredMethod plus setAccessible reaches ReflectionBridge members that may not be
     * public. The lookup is repeated on every call.
     */
    private static Grade currentGrade(Object player) throws Exception {
        Method method = ReflectionBridge.class.getDeclaredMethod("currentGrade", Object.class);
        method.setAccessible(true);
        return (Grade) method.invoke(null, player);
    }

    private static String resourcePart(Object advancement, String methodName) throws Exception {
        Method method = ReflectionBridge.class.getDeclaredMethod("resourcePart", Object.class, String.class);
        method.setAccessible(true);
        return (String) method.invoke(null, advancement, methodName);
    }

    private static void revokeAdvancement(Object player, String path) throws Exception {
        Method method = ReflectionBridge.class.getDeclaredMethod(
                "revokeAdvancement", Object.class, String.class);
        method.setAccessible(true);
        method.invoke(null, player, path);
    }
}
