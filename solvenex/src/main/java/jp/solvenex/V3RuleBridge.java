/*
 * Connects this mod's rules to the runtime through reflection. patchRules edits the shared RULES
 * map in place. It marks technique 43 as having a domain and adds two profile rules under keys
 * 1000 and 1001, which are the same ids routeTechnique returns for blood manipulation.
 * shouldBlockExtraAdvanced and extraAdvancedTick ask ExtraAdvancedRctPolicyBridge whether a player
 * may hold two Extra advancements; the tick path also revokes them and resets their stored values.
 * Every public method catches all throwables and falls back to a neutral result: the input id,
 * false, -1 or no action.
 */
package jp.solvenex;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** Runtime v3へ自前の処理だけを委譲する小さな橋渡し。 */
public final class V3RuleBridge {
    private static final int BLOOD_MANIPULATION = 10;
    private static final int OBOZETSU = 43;
    /**
     * Keys registered in RULES by patchRules and returned by routeTechnique in place of
     * BLOOD_MANIPULATION, so the two methods must agree on these values.
     */
    private static final int KAMO_PROFILE = 1000;
    private static final int CHOSO_PROFILE = 1001;
    private static final int YUJI = 21;
    /** 40 tickに1回だけExtra進捗の判定を行うためのカウンター。 */
    private static final Map<Object, Integer>
            EXTRA_TICKS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Compared against the id returned by the policy's advancementId, and passed by name to
     * revokeAdvancement.
     */
    private static final String OUTPUT_ADV =
            "jjc_white_daitengu_changer:reverse_cursed_technique_output";
    private static final String BRAIN_ADV =
            "jjc_white_daitengu_changer:brain_break";

    private V3RuleBridge() {
    }

    /** 既存RULESの技43に領域を付け、加茂と脹相のprofile ruleを登録する。 */
    public static void patchRules() {
        // RULES is private and static, so it is read reflectively and changed in place; this
        // requires the map to be mutable. A failure part way through is swallowed, and any puts
        // already made stay in the map.
        try {
            Field field = CharacterRules.class.getDeclaredField("RULES");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<Integer, CharacterRules.Rule> rules = (Map<Integer, CharacterRules.Rule>) field.get(null);
            CharacterRules.Rule oboRule = rules.get(OBOZETSU);
            // The record is rebuilt with every component copied except the third, which is forced
            // to true. An absent rule is left alone, and a rule whose domain is already true is
            // not rebuilt on later calls.
            if (oboRule != null && !oboRule.domain()) {
                rules.put(OBOZETSU, new CharacterRules.Rule(oboRule.name(), oboRule.rct(), true,
                        oboRule.simple(), oboRule.fallingBlossom(), oboRule.domainAmplification(),
                        oboRule.openBarrierDomain(), oboRule.antiOpenBarrierDomain(), oboRule.maxGrade()));
            }
            // These puts run on every call and overwrite whatever is already stored at 1000 and
            // 1001.
            rules.put(KAMO_PROFILE, new CharacterRules.Rule("加茂憲紀", false, false, true,
                    true, false, false, false, Grade.SEMI_GRADE_1));
            rules.put(CHOSO_PROFILE, new CharacterRules.Rule("脹相", true, false, true,
                    false, false, false, false, Grade.GRADE_1));
        } catch (Throwable ignored) {
            // 失敗しても起動は維持する。
        }
    }


    /** 血液操術をプロフェッションに応じて加茂/脹相のprofileへ振り分ける。 */
    public static int routeTechnique(int technique, Object player) {
        if (technique != BLOOD_MANIPULATION) {
            return technique;
        }
        try {
            // The profession value is rounded before matching: 0.4 gives 0 and KAMO_PROFILE, 0.6
            // gives 1 and CHOSO_PROFILE. A value of 2.0, or the -1.0 fallback from
            // playerProfession, leaves 10 unchanged.
            double profession = playerProfession(player);
            if (Math.round(profession) == 0L) {
                return KAMO_PROFILE;
            }
            if (Math.round(profession) == 1L) {
                return CHOSO_PROFILE;
            }
        } catch (Throwable ignored) {
        }
        return technique;
    }

    /** 条件を満たさないExtra特級進捗の付与を止める。 */
    public static boolean shouldBlockExtraAdvanced(Object player, Object advancement) {
        // Null inputs and Ryujin players are exempt, and so are never blocked.
        if (player == null || advancement == null || isRyujin(player)) {
            return false;
        }
        String id;
        boolean allowed;
        try {
            Class<?> policy = ExtraAdvancedRctPolicyBridge.class;
            // String.valueOf turns a null id into the text "null". That matches neither constant,
            // so the advancement is not blocked.
            id = String.valueOf(declared(policy, "advancementId",
                    Object.class).invoke(null, advancement));
            if (OUTPUT_ADV.equals(id)) {
                Method canOutput = declared(policy, "canHaveOutput", Object.class);
                allowed = Boolean.TRUE.equals(canOutput.invoke(null, player));
            } else if (BRAIN_ADV.equals(id)) {
                Method canBrain = declared(policy, "canHaveBrainBreak", Object.class);
                allowed = Boolean.TRUE.equals(canBrain.invoke(null, player));
            } else {
                return false;
            }
            // The advancement is blocked whenever the policy check did not return Boolean.TRUE, so
            // a null or non-Boolean result also blocks. A reflection failure does not block.
            return !allowed;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** 条件外になったExtra特級進捗を40 tickごとに回収する。 */
    public static void extraAdvancedTick(Object player) {
        if (player == null || isRyujin(player)) {
            return;
        }
        // Players that are not server players, and runs where the Extra runtime class cannot be
        // found, never reach the counter, so they are never counted.
        if (!isServerPlayer(player) || !extraPresent()) {
            return;
        }
        int n;
        // Reading and writing the count is one compound step, so it is locked as a whole. Calls 1
        // to 39 store 1 to 39 and return; the 40th stores 0 and runs the check. Each player is
        // therefore checked once every 40 calls. The map's weak keys let entries go once a player
        // object is collected.
        synchronized (EXTRA_TICKS) {
            n = EXTRA_TICKS.getOrDefault(player, 0) + 1;
            EXTRA_TICKS.put(player, n >= 40 ? 0 : n);
        }
        if (n < 40) {
            return;
        }
        try {
            Class<?> policy = ExtraAdvancedRctPolicyBridge.class;
            // All five methods are resolved before any invoke. If one is missing, the pass stops
            // before anything is revoked.
            Method canOutput = declared(policy, "canHaveOutput", Object.class);
            Method canBrain = declared(policy, "canHaveBrainBreak", Object.class);
            Method revoke = declared(policy, "revokeAdvancement", Object.class, String.class);
            Method putBool = declared(policy, "putPersistentBoolean", Object.class, String.class, boolean.class);
            Method putDouble = declared(policy, "putPersistentDouble", Object.class, String.class, double.class);
            boolean out = Boolean.TRUE.equals(canOutput.invoke(null, player));
            boolean brain = Boolean.TRUE.equals(canBrain.invoke(null, player));
            // Each advancement is handled on its own. A lost output permission revokes it and
            // clears its flag. A lost brain permission also resets the stored use count to 0.
            if (!out) {
                revoke.invoke(null, player, OUTPUT_ADV);
                putBool.invoke(null, player, "JJC_EXTRA_RCT_OUTPUT", false);
            }
            if (!brain) {
                revoke.invoke(null, player, BRAIN_ADV);
                putBool.invoke(null, player, "JJC_EXTRA_BRAIN_BREAK_HELD", false);
                putDouble.invoke(null, player, "JJC_EXTRA_BRAIN_BREAK_USES", 0.0D);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns -1 for a non-server player, a technique other than 21, or any failure. It returns 1
     * when fingerCount gives a Number of at least 15, and 0 otherwise: 14 gives 0, 15 gives 1, and
     * a non-Number gives 0.
     */
    public static int yujiFingerDecision(Object player) {
        if (!isServerPlayer(player)) {
            return -1;
        }
        try {
            if (ReflectionBridge.techniqueId(player) != YUJI) {
                return -1;
            }
            Object fingers = declared(YujiMegumiBridge.class, "fingerCount",
                    Object.class).invoke(null, player);
            return fingers instanceof Number n && n.intValue() >= 15 ? 1 : 0;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * The finger count is capped at 15 before the grade is read. The dismantle advancement is
     * granted only when the grade allows SEMI_GRADE_1. There is no server-player check here.
     */
    public static void enforceYuji(Object player) {
        if (player == null) {
            return;
        }
        try {
            declared(YujiMegumiBridge.class, "capFinger", Object.class,
                    int.class).invoke(null, player, 15);
            Object grade = declared(YujiMegumiBridge.class, "grade",
                    Object.class).invoke(null, player);
            if (grade instanceof Grade g && g.allows(Grade.SEMI_GRADE_1)) {
                declared(YujiMegumiBridge.class, "grantAdv", Object.class,
                        String.class).invoke(null, player, "skill_dismantle_itadori");
            }
        } catch (Throwable ignored) {
        }
    }

    private static double playerProfession(Object player) throws Exception {
        Object value = declared(ReflectionBridge.class, "playerProfession",
                Object.class)
                .invoke(null, player);
        // A non-Number result maps to -1.0, which rounds to -1 and so makes routeTechnique keep
        // the original technique.
        return value instanceof Number n ? n.doubleValue() : -1.0D;
    }

    private static boolean isRyujin(Object player) {
        try {
            // Errors from the compat bridge count as not Ryujin, so the block and tick logic still
            // run.
            return ExtraV3CompatBridge.isRyujin(player);
        } catch (Throwable ignored) {
            return false;
        }
    }
    private static boolean extraPresent() {
        try {
            // Passing false for initialize checks that the class exists without running its static
            // initializers.
            Class.forName("net.mcreator.jujutsucraft.addon.IntegratedRuntime",
                    false, V3RuleBridge.class.getClassLoader());
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean isServerPlayer(Object player) {
        if (player == null) {
            return false;
        }
        // Types are matched by name up the superclass chain, so subclasses also count and no
        // compile-time link to the game class is needed.
        for (Class<?> type = player.getClass(); type != null; type = type.getSuperclass()) {
            if ("net.minecraft.server.level.ServerPlayer".equals(type.getName())) {
                return true;
            }
        }
        return false;
    }

    private static Method declared(Class<?> type, String name, Class<?>... parameters)
            throws Exception {
        // getDeclaredMethod finds only methods declared on that exact class, not inherited ones.
        // Its exceptions reach the caller's catch block.
        Method method = type.getDeclaredMethod(name, parameters);
        method.setAccessible(true);
        return method;
    }


}
