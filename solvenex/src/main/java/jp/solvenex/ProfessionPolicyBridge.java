/*
 * Decides per player whether abilities, the reverse-cursed-technique key, master items and
 * advancements are permitted, and enforces those decisions on a server tick. Each policy entry
 * calls V3CompatPolicyBridge.prepare, bypasses on the restriction override flag and the Ryujin
 * state, then takes one of three branches. An extra profile applies when the addon helper class
 * loads and persistent data marks a mode. A Kenjaku branch runs the ReflectionBridge rule with
 * PlayerCurseTechnique temporarily replaced. Otherwise the call goes straight to ReflectionBridge.
 * All game access is reflective, and failures fall back to false, zero, NONE or an empty string.
 */
package jp.solvenex;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

public final class ProfessionPolicyBridge {
    /**
     * Value written into PlayerCurseTechnique while a Kenjaku-branch rule runs, so
     * ReflectionBridge judges the player under this technique number instead of their own.
     */
    private static final double KENJAKU_RULE_PROFILE = 1.0;
    /**
     * Technique numbers that, together with profession 1, put a player on the Kenjaku branch; see
     * isKenjakuBranch.
     */
    private static final int GETO = 18;
    private static final int KAORI = 41;
    /**
     * Advancement paths; DOMAIN also gates amplification, which for extra profiles requires the
     * player to already hold DOMAIN.
     */
    private static final String DOMAIN = "mastery_domain_expansion";
    private static final String DOMAIN_AMPLIFICATION = "mastery_domain_amplification";
    /**
     * Both the Kenjaku branch and every extra profile block these two paths outright and revoke
     * them on tick.
     */
    private static final String WORLD_SLASH = "skill_dismantle_cut_the_world";
    private static final String DEEP_CONCENTRATION = "skill_deep_concentration";
    /**
     * Only probed for presence by extraPresent; if it cannot be loaded, every player resolves to
     * ExtraProfile.NONE.
     */
    private static final String EXTRA_HELPER = "net.mcreator.jujutsucraft.addon.ExtraTechniqueHelper";
    /**
     * Null until the first probe, then holds that result. Volatile makes a written result visible
     * to other threads; a race at worst repeats the probe.
     */
    private static volatile Boolean EXTRA_PRESENT;
    /**
     * Per-player counters for extraServerTick. Weak keys let an entry go once its player object is
     * no longer referenced, and the lock in extraServerTick makes the read, increment and write
     * one step.
     */
    private static final Map<Object, Integer> EXTRA_TICKS = Collections.synchronizedMap(new WeakHashMap<>());

    private ProfessionPolicyBridge() {
    }

    /**
     * Only objects whose class or a superclass is named ServerPlayer are enforced; null and
     * anything else are exempt.
     */
    public static boolean shouldEnforce(Object player) {
        return isServerPlayer(player);
    }

    /**
     * Order matters: the override and Ryujin state grant everything before any profile is read,
     * and an extra profile takes precedence over the Kenjaku branch. A null from the wrapper means
     * the rule threw twice, and it counts as not allowed.
     */
    public static boolean isAllowed(Object player, Ability ability) {
        V3CompatPolicyBridge.prepare(player);
        if (RestrictionOverrideState.isEnabled(player)) return true;
        if (V3CompatPolicyBridge.isRyujinActive(player)) return true;
        ExtraProfile e = extraProfile(player);
        if (e != ExtraProfile.NONE) return extraAbilityAllowed(player, e, ability);
        if (isKenjakuBranch(player)) {
            Boolean r = withTechniqueProfile(player, KENJAKU_RULE_PROFILE, () -> ReflectionBridge.isAllowed(player, ability));
            return Boolean.TRUE.equals(r);
        }
        return ReflectionBridge.isAllowed(player, ability);
    }

    /**
     * Same precedence as isAllowed. Extra profiles judge the key exactly like the reverse cursed
     * technique ability, so a profile with rct unset is always refused.
     */
    public static boolean canActivateRctKey(Object player) {
        V3CompatPolicyBridge.prepare(player);
        if (RestrictionOverrideState.isEnabled(player)) return true;
        if (V3CompatPolicyBridge.isRyujinActive(player)) return true;
        ExtraProfile e = extraProfile(player);
        if (e != ExtraProfile.NONE) return extraAbilityAllowed(player, e, Ability.REVERSE_CURSED_TECHNIQUE);
        if (isKenjakuBranch(player)) {
            Boolean r = withTechniqueProfile(player, KENJAKU_RULE_PROFILE, () -> ReflectionBridge.canActivateRctKey(player));
            return Boolean.TRUE.equals(r);
        }
        return ReflectionBridge.canActivateRctKey(player);
    }

    /**
     * Returns true to block. For extra profiles, an item mapping to no ability is never blocked,
     * and the special-grade item is judged only by the profile's grade cap. Every block also
     * notifies the player.
     */
    public static boolean blockMasterItem(Object player, Object item) {
        V3CompatPolicyBridge.prepare(player);
        if (RestrictionOverrideState.isEnabled(player)) return false;
        if (V3CompatPolicyBridge.isRyujinActive(player)) return false;
        ExtraProfile e = extraProfile(player);
        if (e != ExtraProfile.NONE) {
            Ability a = ReflectionBridge.abilityForMasterItem(item);
            if (a == null) return false;
            boolean allowed = a == Ability.SPECIAL_GRADE ? e.maxGrade.allows(Grade.SPECIAL) : extraAbilityAllowed(player, e, a);
            if (!allowed) {
                ReflectionBridge.notifyBlocked(player, a);
                return true;
            }
            return false;
        }
        if (isKenjakuBranch(player)) {
            Boolean r = withTechniqueProfile(player, KENJAKU_RULE_PROFILE, () -> ReflectionBridge.blockMasterItem(player, item));
            return Boolean.TRUE.equals(r);
        }
        return ReflectionBridge.blockMasterItem(player, item);
    }

    /**
     * Unlike the other entries, the V3 extra-advanced rule runs before the Ryujin bypass, so it
     * can block even a Ryujin-active player.
     */
    public static boolean shouldBlockAdvancement(Object player, Object advancement) {
        V3CompatPolicyBridge.prepare(player);
        if (RestrictionOverrideState.isEnabled(player)) return false;
        if (V3RuleBridge.shouldBlockExtraAdvanced(player, advancement)) return true;
        if (V3CompatPolicyBridge.isRyujinActive(player)) return false;
        if (!isServerPlayer(player)) return false;
        ExtraProfile e = extraProfile(player);
        if (e != ExtraProfile.NONE) return shouldBlockExtraAdvancement(player, advancement, e);
        if (isKenjakuBranch(player)) {
            String path = advancementPath(advancement);
            // These paths are refused before the technique swap and without a namespace check,
            // whatever ReflectionBridge would answer.
            if (WORLD_SLASH.equals(path) || DEEP_CONCENTRATION.equals(path)) return true;
            Boolean r = withTechniqueProfile(player, KENJAKU_RULE_PROFILE, () -> ReflectionBridge.shouldBlockAdvancement(player, advancement));
            return Boolean.TRUE.equals(r);
        }
        return ReflectionBridge.shouldBlockAdvancement(player, advancement);
    }

    /**
     * V3RuleBridge.extraAdvancedTick runs for every player without the override, including
     * Ryujin-active and non-server ones, before the later bypasses return.
     */
    public static void serverPlayerTick(Object player) {
        V3CompatPolicyBridge.prepare(player);
        if (RestrictionOverrideState.isEnabled(player)) return;
        V3RuleBridge.extraAdvancedTick(player);
        if (V3CompatPolicyBridge.isRyujinActive(player)) return;
        if (!isServerPlayer(player)) return;
        ExtraProfile e = extraProfile(player);
        if (e != ExtraProfile.NONE) {
            extraServerTick(player, e);
            return;
        }
        if (!isKenjakuBranch(player)) {
            ReflectionBridge.serverPlayerTick(player);
            return;
        }
        // The revocations below run after the profile is restored, on every tick of a
        // Kenjaku-branch player, whatever the wrapped tick did.
        withTechniqueProfileVoid(player, KENJAKU_RULE_PROFILE, () -> ReflectionBridge.serverPlayerTick(player));
        revokeAdvancement(player, WORLD_SLASH);
        revokeAdvancement(player, DEEP_CONCENTRATION);
    }

    /**
     * Both capability fields are read as doubles and rounded. For example, technique 18.0 or 41.0
     * with profession 1.0 qualifies, while profession 2 or technique 17 does not. A missing
     * capability or field gives false.
     */
    public static boolean isKenjakuBranch(Object player) {
        if (!isServerPlayer(player)) return false;
        try {
            Object vars = playerVariables(player);
            if (vars == null) return false;
            int technique = (int) Math.round(vars.getClass().getField("PlayerCurseTechnique").getDouble(vars));
            int profession = (int) Math.round(vars.getClass().getField("PlayerProfession").getDouble(vars));
            return profession == 1 && (technique == GETO || technique == KAORI);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Extra-mode capability table: a grade ceiling plus one flag per gated ability. The
     * constructor's argument order differs from the field order: the fifth argument is falling
     * blossom and the sixth is amplification. So DAITENGU enables domain, simple domain and
     * amplification, but not falling blossom.
     */
    private enum ExtraProfile {
        /**
         * Callers compare against NONE and fall through to the normal branches, so its grade and
         * flags are never read.
         */
        NONE(Grade.NONE, false, false, false, false, false, false, false),
        WHITE(Grade.GRADE_2, false, false, false, false, false, false, false),
        DAITENGU(Grade.SPECIAL, false, true, true, false, true, false, false),
        MECHAMARU(Grade.SEMI_GRADE_1, false, false, true, false, false, false, false),
        RIKA(Grade.SPECIAL, false, false, false, false, false, false, false),
        DAIDO(Grade.GRADE_1, false, false, false, false, false, false, false);

        final Grade maxGrade;
        final boolean rct;
        final boolean domain;
        final boolean domainAmplification;
        final boolean simple;
        final boolean fallingBlossom;
        final boolean openBarrier;
        final boolean antiOpenBarrier;

        ExtraProfile(Grade maxGrade, boolean rct, boolean domain, boolean simple, boolean fallingBlossom, boolean amplification, boolean openBarrier, boolean antiOpenBarrier) {
            this.maxGrade = maxGrade;
            this.rct = rct;
            this.domain = domain;
            this.simple = simple;
            this.fallingBlossom = fallingBlossom;
            this.domainAmplification = amplification;
            this.openBarrier = openBarrier;
            this.antiOpenBarrier = antiOpenBarrier;
        }
    }

    /**
     * Modes 1 to 3 win over the Daido and Rika markers, and Daido wins over Rika when both are
     * set. For example, mode 2 with JJC_NATIVE_RIKA set gives DAITENGU. Any other mode value falls
     * through to the markers.
     */
    private static ExtraProfile extraProfile(Object player) {
        if (!isServerPlayer(player) || !extraPresent()) return ExtraProfile.NONE;
        int mode = extraMode(player);
        if (mode == 1) return ExtraProfile.WHITE;
        if (mode == 2) return ExtraProfile.DAITENGU;
        if (mode == 3) return ExtraProfile.MECHAMARU;
        if (persistentBoolean(player, "JJC_NATIVE_DAIDO")) return ExtraProfile.DAIDO;
        if (persistentBoolean(player, "JJC_NATIVE_RIKA")) return ExtraProfile.RIKA;
        return ExtraProfile.NONE;
    }

    private static boolean extraPresent() {
        Boolean cached = EXTRA_PRESENT;
        if (cached != null) return cached;
        boolean result = false;
        try {
            // Passing false loads the class without running its static initializer, so the probe
            // has no side effects in the addon.
            Class.forName(EXTRA_HELPER, false, ProfessionPolicyBridge.class.getClassLoader());
            result = true;
        } catch (Throwable ignored) {
        }
        EXTRA_PRESENT = result;
        return result;
    }

    private static int extraMode(Object player) {
        // Rounds the stored double, so 1.4 gives mode 1 and 2.6 gives 3. A failed read yields 0.0,
        // which matches no mode.
        return (int) Math.round(persistentDouble(player, "JJC_EXTRA_MODE"));
    }

    /**
     * The readable method name is tried first and the alternative second. Any reflective failure
     * or non-Boolean result reads as false.
     */
    private static boolean persistentBoolean(Object player, String key) {
        try {
            Object data = persistentData(player);
            if (data == null) return false;
            Method getBoolean;
            try {
                getBoolean = findMethod(data.getClass(), "getBoolean", 1);
            } catch (Throwable ignored) {
                getBoolean = findMethod(data.getClass(), "m_128471_", 1);
            }
            Object value = getBoolean.invoke(data, key);
            return Boolean.TRUE.equals(value);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Same lookup pattern as persistentBoolean; non-numeric results and failures read as 0.0.
     */
    private static double persistentDouble(Object player, String key) {
        try {
            Object data = persistentData(player);
            if (data == null) return 0.0D;
            Method getDouble;
            try {
                getDouble = findMethod(data.getClass(), "getDouble", 1);
            } catch (Throwable ignored) {
                getDouble = findMethod(data.getClass(), "m_128459_", 1);
            }
            Object value = getDouble.invoke(data, key);
            return value instanceof Number number ? number.doubleValue() : 0.0D;
        } catch (Throwable ignored) {
            return 0.0D;
        }
    }

    /**
     * Throws when neither name exists, so the callers' catch blocks turn that into their default
     * value.
     */
    private static Object persistentData(Object player) throws Throwable {
        Method getData;
        try {
            getData = findMethod(player.getClass(), "getPersistentData", 0);
        } catch (Throwable ignored) {
            getData = findMethod(player.getClass(), "m_20240_", 0);
        }
        return getData.invoke(player);
    }

    /**
     * Two stages: the profile flag must be set, then a grade or advancement prerequisite must
     * hold. Abilities outside the switch are refused, and the open-barrier pair pass on the flag
     * alone. For example, DAITENGU asking for SIMPLE_DOMAIN passes the flag and then needs the
     * current grade to allow GRADE_3.
     */
    private static boolean extraAbilityAllowed(Object player, ExtraProfile profile, Ability ability) {
        // Depends only on the profile's cap, not on the player's current grade.
        if (ability == Ability.SPECIAL_GRADE) return profile.maxGrade.allows(Grade.SPECIAL);
        boolean allowed = switch (ability) {
            case REVERSE_CURSED_TECHNIQUE -> profile.rct;
            case DOMAIN_EXPANSION -> profile.domain;
            case DOMAIN_AMPLIFICATION -> profile.domainAmplification;
            case SIMPLE_DOMAIN -> profile.simple;
            case FALLING_BLOSSOM_EMOTION -> profile.fallingBlossom;
            case OPEN_BARRIER_DOMAIN -> profile.openBarrier;
            case ANTI_OPEN_BARRIER_DOMAIN -> profile.antiOpenBarrier;
            default -> false;
        };
        if (!allowed) return false;
        Grade current = currentGrade(player);
        if (ability == Ability.REVERSE_CURSED_TECHNIQUE) return current.allows(Grade.SEMI_GRADE_2);
        if (ability == Ability.SIMPLE_DOMAIN) return current.allows(Grade.GRADE_3);
        if (ability == Ability.FALLING_BLOSSOM_EMOTION) return current.allows(Grade.GRADE_4);
        if (ability == Ability.DOMAIN_AMPLIFICATION) return hasAdvancement(player, DOMAIN);
        // Domain expansion needs the player's current grade to allow the profile's own cap, not a
        // fixed grade.
        if (ability == Ability.DOMAIN_EXPANSION) return current.allows(profile.maxGrade);
        return true;
    }

    /**
     * Advancements outside the jujutsucraft namespace are never blocked. Inside it, the profile's
     * grade cap is applied first to any path ReflectionBridge maps to a grade. The per-path rules
     * then match the ones extraServerTick uses to revoke, so what is refused on grant is also
     * taken back if already held.
     */
    private static boolean shouldBlockExtraAdvancement(Object player, Object advancement, ExtraProfile profile) {
        if (!"jujutsucraft".equals(advancementNamespace(advancement))) return false;
        String path = advancementPath(advancement);
        Grade gradeRequirement = ReflectionBridge.gradeForAdvancement(path);
        if (gradeRequirement != null && !profile.maxGrade.allows(gradeRequirement)) return true;
        return switch (path) {
            case "reverse_cursed_technique_1" -> !profile.rct || !currentGrade(player).allows(Grade.SEMI_GRADE_2);
            // The second stage needs GRADE_1, while the first stage only needs SEMI_GRADE_2.
            case "reverse_cursed_technique_2" -> !profile.rct || !currentGrade(player).allows(Grade.GRADE_1);
            case DOMAIN -> !extraAbilityAllowed(player, profile, Ability.DOMAIN_EXPANSION);
            case "mastery_open_barrier_type_domain" -> !profile.openBarrier;
            case "anti_open_barrier_type_domain" -> !profile.antiOpenBarrier;
            case DOMAIN_AMPLIFICATION -> !profile.domainAmplification || !hasAdvancement(player, DOMAIN);
            case "mastery_simple_domain" -> !extraAbilityAllowed(player, profile, Ability.SIMPLE_DOMAIN);
            case "mastery_falling_blossom_emotion" -> !extraAbilityAllowed(player, profile, Ability.FALLING_BLOSSOM_EMOTION);
            // Blocked for every extra profile; observation_of_the_soul below is blocked for all
            // but DAIDO.
            case "completely_physically_gifted", WORLD_SLASH, DEEP_CONCENTRATION -> true;
            case "observation_of_the_soul" -> profile != ExtraProfile.DAIDO;
            default -> false;
        };
    }

    private static void extraServerTick(Object player, ExtraProfile profile) {
        // Only enforce every 40 ticks per player
        synchronized (EXTRA_TICKS) {
            // The first call stores 1, and the call that computes 40 resets the count to 0 and
            // falls through. So the work below runs once per 40 calls, outside the lock.
            int tick = EXTRA_TICKS.getOrDefault(player, 0) + 1;
            if (tick < 40) {
                EXTRA_TICKS.put(player, tick);
                return;
            }
            EXTRA_TICKS.put(player, 0);
        }
        revokeGradesAboveCap(player, profile.maxGrade);
        revokeIf(player, "reverse_cursed_technique_1", !profile.rct || !currentGrade(player).allows(Grade.SEMI_GRADE_2));
        revokeIf(player, "reverse_cursed_technique_2", !profile.rct || !currentGrade(player).allows(Grade.GRADE_1));
        revokeIf(player, DOMAIN, !extraAbilityAllowed(player, profile, Ability.DOMAIN_EXPANSION));
        revokeIf(player, "mastery_open_barrier_type_domain", !profile.openBarrier);
        revokeIf(player, "anti_open_barrier_type_domain", !profile.antiOpenBarrier);
        revokeIf(player, "mastery_simple_domain", !extraAbilityAllowed(player, profile, Ability.SIMPLE_DOMAIN));
        revokeIf(player, "mastery_falling_blossom_emotion", !extraAbilityAllowed(player, profile, Ability.FALLING_BLOSSOM_EMOTION));
        // Runs after the DOMAIN revocation above, so a domain revoked in this pass can also cost
        // amplification.
        revokeIf(player, DOMAIN_AMPLIFICATION, !profile.domainAmplification || !hasAdvancement(player, DOMAIN));
        revokeAdvancement(player, "completely_physically_gifted");
        if (profile != ExtraProfile.DAIDO) {
            revokeAdvancement(player, "observation_of_the_soul");
        }
        revokeAdvancement(player, WORLD_SLASH);
        revokeAdvancement(player, DEEP_CONCENTRATION);
        // Effects are found by field name in the mod's effect class; a name that cannot be
        // resolved is skipped silently.
        if (!extraAbilityAllowed(player, profile, Ability.REVERSE_CURSED_TECHNIQUE)) removeEffect(player, "REVERSE_CURSED_TECHNIQUE");
        if (!extraAbilityAllowed(player, profile, Ability.SIMPLE_DOMAIN)) removeEffect(player, "SIMPLE_DOMAIN");
        if (!extraAbilityAllowed(player, profile, Ability.FALLING_BLOSSOM_EMOTION)) removeEffect(player, "FALLING_BLOSSOM_EMOTION");
        if (!extraAbilityAllowed(player, profile, Ability.DOMAIN_AMPLIFICATION)) removeEffect(player, "DOMAIN_AMPLIFICATION");
    }

    private static void revokeIf(Object player, String advancement, boolean condition) {
        if (condition) revokeAdvancement(player, advancement);
    }

    /**
     * Calls ReflectionBridge's non-public helper reflectively each time; any failure or non-Grade
     * result becomes Grade.NONE.
     */
    private static Grade currentGrade(Object player) {
        try {
            Method m = ReflectionBridge.class.getDeclaredMethod("currentGrade", Object.class);
            m.setAccessible(true);
            Object out = m.invoke(null, player);
            return out instanceof Grade grade ? grade : Grade.NONE;
        } catch (Throwable ignored) {
            return Grade.NONE;
        }
    }

    /**
     * Same reflective pattern; a failure counts as not holding the advancement.
     */
    private static boolean hasAdvancement(Object player, String advancement) {
        try {
            Method m = ReflectionBridge.class.getDeclaredMethod("hasAdvancement", Object.class, String.class);
            m.setAccessible(true);
            return Boolean.TRUE.equals(m.invoke(null, player, advancement));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Failures are swallowed, so if the helper cannot be reached no grade is revoked.
     */
    private static void revokeGradesAboveCap(Object player, Grade cap) {
        try {
            Method m = ReflectionBridge.class.getDeclaredMethod("revokeGradesAboveCap", Object.class, Grade.class);
            m.setAccessible(true);
            m.invoke(null, player, cap);
        } catch (Throwable ignored) {
        }
    }

    private static void revokeAdvancement(Object player, String advancement) {
        try {
            Method m = ReflectionBridge.class.getDeclaredMethod("revokeAdvancement", Object.class, String.class);
            m.setAccessible(true);
            m.invoke(null, player, advancement);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Resolves a registry holder by field name, unwraps it through its no-argument get, and passes
     * the result to the player's one-argument m_21195_ method.
     */
    private static void removeEffect(Object player, String effectFieldName) {
        try {
            Class<?> effects = Class.forName("net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects");
            Object holder = effects.getField(effectFieldName).get(null);
            Object effect = findMethod(holder.getClass(), "get", 0).invoke(holder);
            findMethod(player.getClass(), "m_21195_", 1).invoke(player, effect);
        } catch (Throwable ignored) {
        }
    }

    private static String advancementNamespace(Object advancement) {
        return advancementResourcePart(advancement, "m_135827_");
    }

    private static String advancementPath(Object advancement) {
        return advancementResourcePart(advancement, "m_135815_");
    }

    /**
     * Passes the accessor name on to ReflectionBridge.resourcePart. Null or failure yields an
     * empty string, which fails the namespace check and matches no path case.
     */
    private static String advancementResourcePart(Object advancement, String methodName) {
        try {
            Method m = ReflectionBridge.class.getDeclaredMethod("resourcePart", Object.class, String.class);
            m.setAccessible(true);
            Object out = m.invoke(null, advancement, methodName);
            return out == null ? "" : String.valueOf(out);
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Requests the variables capability with a null second argument, then unwraps the resolved
     * Optional. An empty Optional or any reflective failure gives null.
     */
    private static Object playerVariables(Object player) {
        if (player == null) return null;
        try {
            Class<?> variables = Class.forName("net.mcreator.jujutsucraft.network.JujutsucraftModVariables");
            Object capability = variables.getField("PLAYER_VARIABLES_CAPABILITY").get(null);
            Object provider = findMethod(player.getClass(), "getCapability", 2).invoke(player, capability, null);
            Object resolved = findMethod(provider.getClass(), "resolve", 0).invoke(provider);
            if (!(resolved instanceof Optional<?> optional) || optional.isEmpty()) return null;
            return optional.get();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Compares class names up the hierarchy instead of using instanceof, so no platform class has
     * to be loaded here; subclasses also match.
     */
    private static boolean isServerPlayer(Object player) {
        if (player == null) return false;
        Class<?> c = player.getClass();
        while (c != null) {
            if ("net.minecraft.server.level.ServerPlayer".equals(c.getName())) return true;
            c = c.getSuperclass();
        }
        return false;
    }

    /**
     * Lets the wrapped rule throw checked exceptions; the wrappers below catch them.
     */
    private interface Call<T> {
        T run() throws Throwable;
    }

    private interface Run {
        void run() throws Throwable;
    }

    // Runs the call with PlayerCurseTechnique temporarily set to the given profile, restoring it afterwards
    private static <T> T withTechniqueProfile(Object player, double profile, Call<T> call) {
        Object vars = playerVariables(player);
        if (vars == null) {
            try {
                return call.run();
            } catch (Throwable ignored) {
                return null;
            }
        }
        // The finally block restores only once field is set, so a failed field lookup leaves the
        // capability untouched.
        Field field = null;
        double old = 0.0D;
        try {
            field = vars.getClass().getField("PlayerCurseTechnique");
            old = field.getDouble(vars);
            field.setDouble(vars, profile);
            return call.run();
        } catch (Throwable ignored) {
            try {
                return call.run();
            } catch (Throwable ignored2) {
                return null;
            }
        } finally {
            if (field != null) {
                try {
                    field.setDouble(vars, old);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Void counterpart of withTechniqueProfile, with the same swap, retry and restore steps;
     * failures are dropped.
     */
    private static void withTechniqueProfileVoid(Object player, double profile, Run run) {
        Object vars = playerVariables(player);
        if (vars == null) {
            try {
                run.run();
            } catch (Throwable ignored) {
            }
            return;
        }
        Field field = null;
        double old = 0.0D;
        try {
            field = vars.getClass().getField("PlayerCurseTechnique");
            old = field.getDouble(vars);
            field.setDouble(vars, profile);
            run.run();
        } catch (Throwable ignored) {
            try {
                run.run();
            } catch (Throwable ignored2) {
            }
        } finally {
            if (field != null) {
                try {
                    field.setDouble(vars, old);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Walks declared methods from the class up through its superclasses, so non-public and
     * inherited methods are found. The first match by name and parameter count wins; among
     * same-arity overloads that depends on getDeclaredMethods order, which Java leaves
     * unspecified.
     */
    private static Method findMethod(Class<?> owner, String name, int count) throws NoSuchMethodException {
        Class<?> c = owner;
        while (c != null) {
            Method[] methods = c.getDeclaredMethods();
            for (Method m : methods) {
                if (m.getName().equals(name) && m.getParameterCount() == count) {
                    m.setAccessible(true);
                    return m;
                }
            }
            c = c.getSuperclass();
        }
        throw new NoSuchMethodException(owner.getName() + "." + name + "/" + count);
    }
}
