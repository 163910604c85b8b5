package jp.solvenex;

import java.lang.reflect.Method;

public final class GojoBrainBreakDomainGate {
    private GojoBrainBreakDomainGate() {}

    public static boolean allow(Object player) {
        if (player == null) return false;
        try {
            int id = ReflectionBridge.techniqueId(player);
            // Only techniques 1 and 2 qualify here. The output rule uses 1 and 5 instead.
            if (id != 1 && id != 2) return false;
            // Reuses the private checks in the RCT bridge through reflection. Any failure,
            // including a rename there, denies.
            Method hasAdv = ExtraAdvancedRctPolicyBridge.class.getDeclaredMethod("hasAdvancement", Object.class, String.class);
            hasAdv.setAccessible(true);
            if (!Boolean.TRUE.equals(hasAdv.invoke(null, player, "jujutsucraft:reverse_cursed_technique_2"))) return false;
            Method special = ExtraAdvancedRctPolicyBridge.class.getDeclaredMethod("isSpecialGrade", Object.class);
            special.setAccessible(true);
            return Boolean.TRUE.equals(special.invoke(null, player));
        } catch (Throwable ignored) {
            return false;
        }
    }
}
