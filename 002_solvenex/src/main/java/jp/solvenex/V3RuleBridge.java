package jp.solvenex;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class V3RuleBridge {
    private static final int BLOOD_MANIPULATION = 10;
    private static final int OBOZETSU = 43;
    private static final int KAMO_PROFILE = 1000;
    private static final int CHOSO_PROFILE = 1001;
    private static final int YUJI = 21;
    private static final String OUTPUT_ADV = "jujutsucraftex:reverse_cursed_technique_output";
    private static final String BRAIN_ADV = "jujutsucraftex:brain_break";
    /**
     * Weak keys let entities that are gone drop out; the block below still locks, because
     * read-then-write must be atomic.
     */
    private static final Map<Object, Integer> EXTRA_TICKS = Collections.synchronizedMap(new WeakHashMap<>());

    private V3RuleBridge() {
    }

    public static void patchRules() {
        try {
            // Rewrites the private rule map in place; any failure is swallowed, leaving the rules
            // untouched or partly patched.
            Field field = CharacterRules.class.getDeclaredField("RULES");
            field.setAccessible(true);
            Map rules = (Map)field.get(null);
            CharacterRules.Rule oboRule = (CharacterRules.Rule)rules.get(OBOZETSU);
            // Only a rule without domain is rebuilt, copying every other field, so repeated calls
            // change nothing more.
            if (oboRule != null && !oboRule.domain()) {
                rules.put(OBOZETSU, new CharacterRules.Rule(oboRule.name(), oboRule.rct(), true, oboRule.simple(), oboRule.fallingBlossom(), oboRule.domainAmplification(), oboRule.openBarrierDomain(), oboRule.antiOpenBarrierDomain(), oboRule.maxGrade()));
            }
            // These keys are the values routeTechnique returns for the two blood manipulation
            // profiles.
            rules.put(KAMO_PROFILE, new CharacterRules.Rule("\u52a0\u8302\u61b2\u7d00", false, false, true, true, false, false, false, Grade.SEMI_GRADE_1));
            rules.put(CHOSO_PROFILE, new CharacterRules.Rule("\u8139\u76f8", true, false, true, false, false, false, false, Grade.GRADE_1));
        }
        catch (Throwable e) {}
    }

    public static int routeTechnique(int id, Object player) {
        if (id != BLOOD_MANIPULATION) {
            return id;
        }
        try {
            // Blood manipulation users are split into two profiles by profession
            double p = V3RuleBridge.playerProfession(player);
            // The profession is rounded, e.g. 0.4 gives the first profile and 0.6 the second; -1.0
            // and other values keep id 10.
            if (Math.round(p) == 0L) {
                return KAMO_PROFILE;
            }
            if (Math.round(p) == 1L) {
                return CHOSO_PROFILE;
            }
        }
        catch (Throwable e) {
            return id;
        }
        return id;
    }

    /**
     * True means block. Null input, Ryujin, an unknown id or any failure gives false, so nothing
     * is blocked.
     */
    public static boolean shouldBlockExtraAdvanced(Object entity, Object advancement) {
        if (entity == null || advancement == null || V3RuleBridge.isRyujin(entity)) {
            return false;
        }
        try {
            Class bridge = ExtraAdvancedRctPolicyBridge.class;
            String id = String.valueOf(V3RuleBridge.declared(bridge, "advancementId", Object.class).invoke(null, advancement));
            if (OUTPUT_ADV.equals(id)) {
                Method permission = V3RuleBridge.declared(bridge, "canHaveOutput", Object.class);
                // Only an exact Boolean.TRUE counts as permission; null or any other result
                // blocks.
                return !Boolean.TRUE.equals(permission.invoke(null, entity));
            }
            if (BRAIN_ADV.equals(id)) {
                Method permission = V3RuleBridge.declared(bridge, "canHaveBrainBreak", Object.class);
                return !Boolean.TRUE.equals(permission.invoke(null, entity));
            }
        }
        catch (Throwable e) {}
        return false;
    }

    public static void extraAdvancedTick(Object entity) {
        int t;
        if (entity == null || V3RuleBridge.isRyujin(entity) || !V3RuleBridge.isServerPlayer(entity) || !V3RuleBridge.extraPresent()) {
            return;
        }
        // Only re-check permissions every 40 ticks per entity
        synchronized (EXTRA_TICKS) {
            // Calls 1 to 39 store the count and return; the 40th stores 0 and runs the check.
            t = EXTRA_TICKS.getOrDefault(entity, 0) + 1;
            EXTRA_TICKS.put(entity, t >= 40 ? 0 : t);
        }
        if (t < 40) {
            return;
        }
        try {
            Class bridge = ExtraAdvancedRctPolicyBridge.class;
            Method output = V3RuleBridge.declared(bridge, "canHaveOutput", Object.class);
            Method brain = V3RuleBridge.declared(bridge, "canHaveBrainBreak", Object.class);
            Method revoke = V3RuleBridge.declared(bridge, "revokeAdvancement", Object.class, String.class);
            Method put = V3RuleBridge.declared(bridge, "putPersistentBoolean", Object.class, String.class, boolean.class);
            Method putDouble = V3RuleBridge.declared(bridge, "putPersistentDouble", Object.class, String.class, double.class);
            boolean hasOutput = Boolean.TRUE.equals(output.invoke(null, entity));
            boolean hasBrain = Boolean.TRUE.equals(brain.invoke(null, entity));
            // A lost permission also clears the stored flags, and the brain break use count drops
            // to 0.0.
            if (!hasOutput) {
                revoke.invoke(null, entity, OUTPUT_ADV);
                put.invoke(null, entity, "JJC_EXTRA_RCT_OUTPUT", false);
            }
            if (!hasBrain) {
                revoke.invoke(null, entity, BRAIN_ADV);
                put.invoke(null, entity, "JJC_EXTRA_BRAIN_BREAK_HELD", false);
                putDouble.invoke(null, entity, "JJC_EXTRA_BRAIN_BREAK_USES", 0.0);
            }
        }
        catch (Throwable e) {}
    }

    /**
     * -1 means not applicable or failed, 1 means at least 15 fingers, 0 means fewer.
     */
    public static int yujiFingerDecision(Object player) {
        if (!V3RuleBridge.isServerPlayer(player)) {
            return -1;
        }
        try {
            if (ReflectionBridge.techniqueId(player) != YUJI) {
                return -1;
            }
            Object fingers = V3RuleBridge.declared(YujiMegumiBridge.class, "fingerCount", Object.class).invoke(null, player);
            // A non-numeric count is treated as 0.
            int count = fingers instanceof Number ? ((Number)fingers).intValue() : 0;
            return count >= 15 ? 1 : 0;
        }
        catch (Throwable e) {
            return -1;
        }
    }

    public static void enforceYuji(Object player) {
        if (player == null) {
            return;
        }
        try {
            // The cap of 15 equals the threshold in yujiFingerDecision.
            V3RuleBridge.declared(YujiMegumiBridge.class, "capFinger", Object.class, int.class).invoke(null, player, 15);
            Object g = V3RuleBridge.declared(YujiMegumiBridge.class, "grade", Object.class).invoke(null, player);
            // Dismantle is granted only when the grade allows SEMI_GRADE_1.
            if (g instanceof Grade && ((Grade)g).allows(Grade.SEMI_GRADE_1)) {
                V3RuleBridge.declared(YujiMegumiBridge.class, "grantAdv", Object.class, String.class).invoke(null, player, "skill_dismantle_itadori");
            }
        }
        catch (Throwable e) {}
    }

    private static double playerProfession(Object player) throws Exception {
        Object value = V3RuleBridge.declared(ReflectionBridge.class, "playerProfession", Object.class).invoke(null, player);
        // A non-numeric value becomes -1.0, which rounds to neither profile.
        return value instanceof Number ? ((Number)value).doubleValue() : -1.0;
    }

    private static boolean isRyujin(Object entity) {
        try {
            return ExtraV3CompatBridge.isRyujin(entity);
        }
        catch (Throwable e) {
            return false;
        }
    }

    private static boolean extraPresent() {
        try {
            // With false the class is only located, never initialized.
            Class.forName("net.mcreator.jujutsucraft.addon.IntegratedRuntime", false, V3RuleBridge.class.getClassLoader());
            return true;
        }
        catch (Throwable e) {
            return false;
        }
    }

    private static boolean isServerPlayer(Object entity) {
        if (entity == null) {
            return false;
        }
        // Checked by class name so no server classes need to be loaded
        for (Class<?> c = entity.getClass(); c != null; c = c.getSuperclass()) {
            // Walking superclasses also matches subclasses of ServerPlayer.
            if (!"net.minecraft.server.level.ServerPlayer".equals(c.getName())) continue;
            return true;
        }
        return false;
    }

    private static Method declared(Class<?> type, String name, Class<?> ... args) throws Exception {
        // Only methods declared on this exact class are found, not inherited ones.
        Method method = type.getDeclaredMethod(name, args);
        method.setAccessible(true);
        return method;
    }
}
