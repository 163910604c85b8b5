/*
 * Decides whether an entity's technique id has no rule entry, and treats every failure as
 * unsupported. The set of known ids is copied once, on first use, from the
 * CharacterRules.snapshot() keys and then reused. Ids come from JJCLSafeTechniqueBridge and go
 * through V3RuleBridge routing before the lookup.
 */
package jp.solvenex;

import java.util.Set;

public final class JJCLGlobalSkillGuard {

    /**
     * Volatile so that the double-checked load in knownIds() publishes the copied set. It stays
     * null until first use and is never rebuilt afterwards, so later rule changes are not seen.
     */
    private static volatile Set<Integer> knownIds;

    private JJCLGlobalSkillGuard() {
    }

    private static Set<Integer> knownIds() {
        Set<Integer> cached = knownIds;
        if (cached != null) return cached;
        synchronized (JJCLGlobalSkillGuard.class) {
            if (knownIds == null) {
                knownIds = Set.copyOf(CharacterRules.snapshot().keySet());
            }
            return knownIds;
        }
    }

    public static boolean unsupportedId(int id) {
        // -1 is accepted without consulting the set.
        if (id == -1) return false;
        try {
            return !knownIds().contains(id);
        } catch (Throwable ignored) {
            // Any failure counts as unsupported, including an error thrown while the set is being
            // built.
            return true;
        }
    }

    public static boolean unresolvedOrUnsupported(Object skillOrTarget) {
        if (skillOrTarget == null) return true;
        try {
            int raw = JJCLSafeTechniqueBridge.rawTechniqueId(skillOrTarget);
            // An id that cannot be read counts as unsupported, before any routing is attempted.
            if (raw == JJCLSafeTechniqueBridge.UNKNOWN) return true;
            int resolved = V3RuleBridge.routeTechnique(raw, skillOrTarget);
            return unsupportedId(resolved);
        } catch (Throwable ignored) {
            return true;
        }
    }

    public static boolean unresolved(Object skillOrTarget) {
        return JJCLSafeTechniqueBridge.unresolved(skillOrTarget);
    }

    public static int techniqueId(Object skillOrTarget) {
        return JJCLSafeTechniqueBridge.techniqueId(skillOrTarget);
    }
}
