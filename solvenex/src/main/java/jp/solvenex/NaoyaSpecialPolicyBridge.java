/*
 * patchRules replaces the rule in the private RULES map of CharacterRules through reflection,
 * copying every other component of the existing rule. domainAllowed reads the player's grade
 * through the private currentGrade method of ReflectionBridge, which is resolved once when the
 * class loads.
 */
package jp.solvenex;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Raises the maximum grade of technique 19 to special grade and gates its
 * domain on the player's current grade.
 */
public final class NaoyaSpecialPolicyBridge {
    private static final int NAOYA_TECHNIQUE = 19;
    /**
     * Null when currentGrade cannot be found or opened, and domainAllowed then denies every player
     * not covered by the override.
     */
    private static final Method CURRENT_GRADE;

    static {
        Method method = null;
        try {
            method = ReflectionBridge.class.getDeclaredMethod("currentGrade", Object.class);
            method.setAccessible(true);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
        CURRENT_GRADE = method;
    }

    private NaoyaSpecialPolicyBridge() {
    }

    /**
     * Needs CharacterRules to be populated first. An absent rule or one already at special grade
     * is left alone, so repeated calls change nothing. If RULES is unmodifiable, the put throws
     * and only the logged message results.
     */
    public static void patchRules() {
        try {
            Field rules = CharacterRules.class.getDeclaredField("RULES");
            rules.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<Integer, CharacterRules.Rule> ruleMap = (Map<Integer, CharacterRules.Rule>) rules.get(null);
            CharacterRules.Rule existing = ruleMap.get(NAOYA_TECHNIQUE);
            if (existing == null || existing.maxGrade() == Grade.SPECIAL) return;
            ruleMap.put(NAOYA_TECHNIQUE, new CharacterRules.Rule(
                existing.name(),
                existing.rct(),
                existing.domain(),
                existing.simple(),
                existing.fallingBlossom(),
                existing.domainAmplification(),
                existing.openBarrierDomain(),
                existing.antiOpenBarrierDomain(),
                Grade.SPECIAL
            ));
        } catch (ReflectiveOperationException | RuntimeException error) {
            System.err.println("[JJCL] Could not update Naoya's special grade rule: " + error);
        }
    }

    public static boolean domainAllowed(Object player) {
        if (player == null) return false;
        // The restriction override bypasses the grade check completely, even when currentGrade is
        // unavailable.
        if (RestrictionOverrideState.isEnabled(player)) return true;
        if (CURRENT_GRADE == null) return false;
        try {
            Object value = CURRENT_GRADE.invoke(null, player);
            // A null or non-Grade result denies. Otherwise the grade must allow SPECIAL, as
            // Grade.allows decides.
            return value instanceof Grade grade && grade.allows(Grade.SPECIAL);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }
}
