package jp.solvenex;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

public final class ProfessionPolicyBridge {
    private static final double KENJAKU_RULE_PROFILE = 1.0;
    private static final int GETO = 18, KAORI = 41;
    private static final String WORLD_SLASH = "skill_dismantle_cut_the_world";
    private static final String DEEP_CONCENTRATION = "skill_deep_concentration";
    private static final String DOMAIN = "mastery_domain_expansion";
    private static final String DOMAIN_AMPLIFICATION = "mastery_domain_amplification";
    private static final String EXTRA_HELPER = "net.mcreator.jujutsucraft.addon.ExtraTechniqueHelper";
    /**
     * Null means not probed yet. Two threads may both probe, but they write the same result.
     */
    private static volatile Boolean EXTRA_PRESENT;
    /**
     * Weak keys let a player's counter go away once the player object is collected. The
     * synchronized wrapper guards single calls only.
     */
    private static final Map<Object, Integer> EXTRA_TICKS = Collections.synchronizedMap(new WeakHashMap<>());

    private ProfessionPolicyBridge() {}

    public static boolean shouldEnforce(Object player) {
        return isServerPlayer(player);
    }

    public static boolean isAllowed(Object player, Ability ability) {
        ExtraProfile extra = extraProfile(player);
        if (extra != ExtraProfile.NONE) return extraAbilityAllowed(player, extra, ability);
        if (isKenjakuBranch(player)) {
            Boolean result = withTechniqueProfile(player, 1.0, () -> ReflectionBridge.isAllowed(player, ability));
            return Boolean.TRUE.equals(result);
        }
        return ReflectionBridge.isAllowed(player, ability);
    }

    public static boolean canActivateRctKey(Object player) {
        ExtraProfile extra = extraProfile(player);
        if (extra != ExtraProfile.NONE) return extraAbilityAllowed(player, extra, Ability.REVERSE_CURSED_TECHNIQUE);
        if (isKenjakuBranch(player)) {
            Boolean result = withTechniqueProfile(player, 1.0, () -> ReflectionBridge.canActivateRctKey(player));
            return Boolean.TRUE.equals(result);
        }
        return ReflectionBridge.canActivateRctKey(player);
    }

    public static boolean blockMasterItem(Object player, Object masterItem) {
        ExtraProfile extra = extraProfile(player);
        if (extra != ExtraProfile.NONE) {
            Ability ability = ReflectionBridge.abilityForMasterItem(masterItem);
            // An item with no mapped ability is never blocked under an extra profile.
            if (ability == null) return false;
            // A special-grade item is checked against the profile's cap only.
            boolean allowed = ability == Ability.SPECIAL_GRADE ? extra.maxGrade.allows(Grade.SPECIAL) : extraAbilityAllowed(player, extra, ability);
            if (!allowed) {
                ReflectionBridge.notifyBlocked(player, ability);
                return true;
            }
            return false;
        }
        if (isKenjakuBranch(player)) {
            Boolean blocked = withTechniqueProfile(player, 1.0, () -> ReflectionBridge.blockMasterItem(player, masterItem));
            return Boolean.TRUE.equals(blocked);
        }
        return ReflectionBridge.blockMasterItem(player, masterItem);
    }

    public static boolean shouldBlockAdvancement(Object player, Object advancement) {
        // Non-server players are never blocked here.
        if (!isServerPlayer(player)) return false;
        ExtraProfile extra = extraProfile(player);
        if (extra != ExtraProfile.NONE) return shouldBlockExtraAdvancement(player, advancement, extra);
        if (isKenjakuBranch(player)) {
            String path = advancementPath(advancement);
            // These two are blocked outright for this branch, whatever ReflectionBridge would
            // decide.
            if (WORLD_SLASH.equals(path) || DEEP_CONCENTRATION.equals(path)) return true;
            Boolean blocked = withTechniqueProfile(player, 1.0, () -> ReflectionBridge.shouldBlockAdvancement(player, advancement));
            return Boolean.TRUE.equals(blocked);
        }
        return ReflectionBridge.shouldBlockAdvancement(player, advancement);
    }

    public static void serverPlayerTick(Object player) {
        if (!isServerPlayer(player)) return;
        ExtraProfile extra = extraProfile(player);
        if (extra != ExtraProfile.NONE) {
            extraServerTick(player, extra);
            return;
        }
        if (!isKenjakuBranch(player)) {
            ReflectionBridge.serverPlayerTick(player);
            return;
        }
        // The regular tick runs with the technique value set to 1.0. The two advancements are then
        // revoked on every tick in case they were granted anyway.
        withTechniqueProfileVoid(player, 1.0, () -> ReflectionBridge.serverPlayerTick(player));
        revokeAdvancement(player, WORLD_SLASH);
        revokeAdvancement(player, DEEP_CONCENTRATION);
    }

    public static boolean isKenjakuBranch(Object player) {
        if (!isServerPlayer(player)) return false;
        try {
            Object vars = playerVariables(player);
            if (vars == null) return false;
            // Both values are stored as doubles and rounded, so 17.6 counts as 18. Any read
            // failure means not in the branch.
            int technique = (int) Math.round(vars.getClass().getField("PlayerCurseTechnique").getDouble(vars));
            int profession = (int) Math.round(vars.getClass().getField("PlayerProfession").getDouble(vars));
            return profession == 1 && (technique == GETO || technique == KAORI);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Constructor flag order: rct, domain, simple, fallingBlossom, domainAmplification,
     * openBarrier, antiOpenBarrier. NONE is never checked against its flags, because callers leave
     * the extra path on NONE.
     */
    private enum ExtraProfile {
        NONE(Grade.NONE, false, false, false, false, false, false, false),
        WHITE(Grade.GRADE_2, false, false, false, false, false, false, false),
        DAITENGU(Grade.SPECIAL, false, true, true, false, true, false, false),
        MECHAMARU(Grade.SEMI_GRADE_1, false, false, true, false, false, false, false),
        RIKA(Grade.SPECIAL, false, false, false, false, false, false, false),
        DAIDO(Grade.GRADE_1, false, false, false, false, false, false, false);

        final Grade maxGrade;
        final boolean rct;
        final boolean domain;
        final boolean simple;
        final boolean fallingBlossom;
        final boolean domainAmplification;
        final boolean openBarrier;
        final boolean antiOpenBarrier;

        ExtraProfile(Grade maxGrade, boolean rct, boolean domain, boolean simple, boolean fallingBlossom,
                boolean domainAmplification, boolean openBarrier, boolean antiOpenBarrier) {
            this.maxGrade = maxGrade;
            this.rct = rct;
            this.domain = domain;
            this.simple = simple;
            this.fallingBlossom = fallingBlossom;
            this.domainAmplification = domainAmplification;
            this.openBarrier = openBarrier;
            this.antiOpenBarrier = antiOpenBarrier;
        }
    }

    private static ExtraProfile extraProfile(Object player) {
        if (!isServerPlayer(player) || !extraPresent()) return ExtraProfile.NONE;
        // The mode is checked before the persisted flags. A stored 1.4 rounds to mode 1, and 0 or
        // any unknown mode falls through to the flags.
        int mode = extraMode(player);
        if (mode == 1) return ExtraProfile.WHITE;
        if (mode == 2) return ExtraProfile.DAITENGU;
        if (mode == 3) return ExtraProfile.MECHAMARU;
        // DAIDO is checked before RIKA, so a player with both flags gets DAIDO.
        if (persistentBoolean(player, "JJC_NATIVE_DAIDO")) return ExtraProfile.DAIDO;
        if (persistentBoolean(player, "JJC_NATIVE_RIKA")) return ExtraProfile.RIKA;
        return ExtraProfile.NONE;
    }

    private static boolean extraPresent() {
        Boolean cached = EXTRA_PRESENT;
        if (cached != null) return cached;
        boolean present = false;
        try {
            // initialize=false checks that the class exists without running its static
            // initializer.
            Class.forName(EXTRA_HELPER, false, ProfessionPolicyBridge.class.getClassLoader());
            present = true;
        } catch (Throwable ignored) {
        }
        EXTRA_PRESENT = present;
        return present;
    }

    private static int extraMode(Object player) {
        return (int) Math.round(persistentDouble(player, "JJC_EXTRA_MODE"));
    }

    private static boolean persistentBoolean(Object player, String key) {
        try {
            Object data = persistentData(player);
            if (data == null) return false;
            Method m;
            try {
                // If the first name is not found, the second name is tried. If both lookups fail,
                // the result is false.
                m = findMethod(data.getClass(), "getBoolean", 1);
            } catch (Throwable ignored) {
                m = findMethod(data.getClass(), "m_128471_", 1);
            }
            Object result = m.invoke(data, key);
            return Boolean.TRUE.equals(result);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static double persistentDouble(Object player, String key) {
        try {
            Object data = persistentData(player);
            if (data == null) return 0.0;
            Method m;
            try {
                // Same lookup as persistentBoolean. A missing method or a non-numeric result gives
                // 0.0, which rounds to mode 0.
                m = findMethod(data.getClass(), "getDouble", 1);
            } catch (Throwable ignored) {
                m = findMethod(data.getClass(), "m_128459_", 1);
            }
            Object result = m.invoke(data, key);
            return result instanceof Number ? ((Number) result).doubleValue() : 0.0;
        } catch (Throwable ignored) {
            return 0.0;
        }
    }

    private static Object persistentData(Object player) throws Throwable {
        Method m;
        try {
            // The first name is tried, then the second. If neither exists, the exception reaches
            // the caller's catch.
            m = findMethod(player.getClass(), "getPersistentData", 0);
        } catch (Throwable ignored) {
            m = findMethod(player.getClass(), "m_20240_", 0);
        }
        return m.invoke(player);
    }

    private static boolean extraAbilityAllowed(Object player, ExtraProfile extra, Ability ability) {
        // SPECIAL_GRADE depends only on the profile's cap, not on the player's current grade.
        if (ability == Ability.SPECIAL_GRADE) return extra.maxGrade.allows(Grade.SPECIAL);
        boolean permitted;
        switch (ability) {
        case REVERSE_CURSED_TECHNIQUE:
            permitted = extra.rct;
            break;
        case DOMAIN_EXPANSION:
            permitted = extra.domain;
            break;
        case OPEN_BARRIER_DOMAIN:
            permitted = extra.openBarrier;
            break;
        case ANTI_OPEN_BARRIER_DOMAIN:
            permitted = extra.antiOpenBarrier;
            break;
        case SIMPLE_DOMAIN:
            permitted = extra.simple;
            break;
        case FALLING_BLOSSOM_EMOTION:
            permitted = extra.fallingBlossom;
            break;
        case DOMAIN_AMPLIFICATION:
            permitted = extra.domainAmplification;
            break;
        // An ability with no flag here is always denied under an extra profile.
        default:
            permitted = false;
            break;
        }
        // A set flag is necessary but not enough: most abilities also need the player's current
        // grade.
        if (!permitted) return false;
        Grade grade = currentGrade(player);
        if (ability == Ability.REVERSE_CURSED_TECHNIQUE) return grade.allows(Grade.SEMI_GRADE_2);
        if (ability == Ability.SIMPLE_DOMAIN) return grade.allows(Grade.GRADE_3);
        if (ability == Ability.FALLING_BLOSSOM_EMOTION) return grade.allows(Grade.GRADE_4);
        // Domain amplification is gated on holding the domain expansion advancement, not on grade.
        if (ability == Ability.DOMAIN_AMPLIFICATION) return hasAdvancement(player, DOMAIN);
        if (ability == Ability.DOMAIN_EXPANSION)
            return grade.allows(extra.maxGrade == Grade.SPECIAL ? Grade.SPECIAL : extra.maxGrade);
        return true;
    }

    private static boolean shouldBlockExtraAdvancement(Object player, Object advancement, ExtraProfile extra) {
        // Only jujutsucraft advancements are filtered. An unreadable namespace comes back as ""
        // and is never blocked.
        if (!"jujutsucraft".equals(advancementNamespace(advancement))) return false;
        String path = advancementPath(advancement);
        Grade advancementGrade = ReflectionBridge.gradeForAdvancement(path);
        // The grade cap is checked first, so a path over the cap is blocked even if its case below
        // would allow it.
        if (advancementGrade != null && !extra.maxGrade.allows(advancementGrade)) return true;
        // path is never null, because a failed read gives "", which takes the default branch
        // instead of throwing.
        switch (path) {
        case "reverse_cursed_technique_1":
            return !extra.rct || !currentGrade(player).allows(Grade.SEMI_GRADE_2);
        case "reverse_cursed_technique_2":
            return !extra.rct || !currentGrade(player).allows(Grade.GRADE_1);
        case "mastery_domain_expansion":
            return !extraAbilityAllowed(player, extra, Ability.DOMAIN_EXPANSION);
        case "mastery_open_barrier_type_domain":
            return !extra.openBarrier;
        case "anti_open_barrier_type_domain":
            return !extra.antiOpenBarrier;
        case "mastery_simple_domain":
            return !extraAbilityAllowed(player, extra, Ability.SIMPLE_DOMAIN);
        case "mastery_falling_blossom_emotion":
            return !extraAbilityAllowed(player, extra, Ability.FALLING_BLOSSOM_EMOTION);
        case "mastery_domain_amplification":
            return !extra.domainAmplification || !hasAdvancement(player, DOMAIN);
        case "completely_physically_gifted":
            return true;
        case "observation_of_the_soul":
            // observation_of_the_soul is kept only for the DAIDO profile.
            return extra != ExtraProfile.DAIDO;
        case WORLD_SLASH:
        case DEEP_CONCENTRATION:
            return true;
        default:
            return false;
        }
    }

    // Runs the revocation pass only once every 40 ticks per player.
    private static void extraServerTick(Object player, ExtraProfile extra) {
        // Locks on the synchronized wrapper itself, the same lock its own methods use, so the
        // read, increment and write cannot interleave between threads. The counter resets to 0 on
        // the 40th call, so the pass runs on calls 40, 80 and so on.
        synchronized (EXTRA_TICKS) {
            int ticks = EXTRA_TICKS.getOrDefault(player, 0) + 1;
            if (ticks < 40) {
                EXTRA_TICKS.put(player, ticks);
                return;
            }
            EXTRA_TICKS.put(player, 0);
        }
        // Runs outside the lock. It repeats the checks of shouldBlockExtraAdvancement so
        // advancements already held are taken back, not just blocked when granted.
        revokeGradesAboveCap(player, extra.maxGrade);
        revokeIf(player, "reverse_cursed_technique_1", !extra.rct || !currentGrade(player).allows(Grade.SEMI_GRADE_2));
        revokeIf(player, "reverse_cursed_technique_2", !extra.rct || !currentGrade(player).allows(Grade.GRADE_1));
        revokeIf(player, "mastery_domain_expansion", !extraAbilityAllowed(player, extra, Ability.DOMAIN_EXPANSION));
        revokeIf(player, "mastery_open_barrier_type_domain", !extra.openBarrier);
        revokeIf(player, "anti_open_barrier_type_domain", !extra.antiOpenBarrier);
        revokeIf(player, "mastery_simple_domain", !extraAbilityAllowed(player, extra, Ability.SIMPLE_DOMAIN));
        revokeIf(player, "mastery_falling_blossom_emotion", !extraAbilityAllowed(player, extra, Ability.FALLING_BLOSSOM_EMOTION));
        revokeIf(player, "mastery_domain_amplification", !extra.domainAmplification || !hasAdvancement(player, DOMAIN));
        revokeAdvancement(player, "completely_physically_gifted");
        if (extra != ExtraProfile.DAIDO) revokeAdvancement(player, "observation_of_the_soul");
        revokeAdvancement(player, WORLD_SLASH);
        revokeAdvancement(player, DEEP_CONCENTRATION);
        // Effects are removed whenever the matching ability is not allowed, so an active effect
        // ends within one 40-tick pass.
        if (!extraAbilityAllowed(player, extra, Ability.REVERSE_CURSED_TECHNIQUE)) removeEffect(player, "REVERSE_CURSED_TECHNIQUE");
        if (!extraAbilityAllowed(player, extra, Ability.SIMPLE_DOMAIN)) removeEffect(player, "SIMPLE_DOMAIN");
        if (!extraAbilityAllowed(player, extra, Ability.FALLING_BLOSSOM_EMOTION)) removeEffect(player, "FALLING_BLOSSOM_EMOTION");
        if (!extraAbilityAllowed(player, extra, Ability.DOMAIN_AMPLIFICATION)) removeEffect(player, "DOMAIN_AMPLIFICATION");
    }

    private static void revokeIf(Object player, String advancement, boolean condition) {
        if (condition) revokeAdvancement(player, advancement);
    }

    private static Grade currentGrade(Object player) {
        try {
            // These helpers call non-public ReflectionBridge methods each time. Any failure falls
            // back to NONE, false or no action, which denies instead of throwing.
            Method m = ReflectionBridge.class.getDeclaredMethod("currentGrade", Object.class);
            m.setAccessible(true);
            Object result = m.invoke(null, player);
            return result instanceof Grade ? (Grade) result : Grade.NONE;
        } catch (Throwable ignored) {
            return Grade.NONE;
        }
    }

    private static boolean hasAdvancement(Object player, String advancement) {
        try {
            Method m = ReflectionBridge.class.getDeclaredMethod("hasAdvancement", Object.class, String.class);
            m.setAccessible(true);
            return Boolean.TRUE.equals(m.invoke(null, player, advancement));
        } catch (Throwable ignored) {
            return false;
        }
    }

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

    private static void removeEffect(Object player, String effectName) {
        try {
            // Each field of the holder is read as an object with a no-argument get(), and the
            // result is passed to the player's one-argument m_21195_.
            Class<?> holder = Class.forName("net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects");
            Object effectObject = holder.getField(effectName).get(null);
            Object effect = findMethod(effectObject.getClass(), "get", 0).invoke(effectObject);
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

    private static String advancementResourcePart(Object advancement, String accessorName) {
        try {
            Method m = ReflectionBridge.class.getDeclaredMethod("resourcePart", Object.class, String.class);
            m.setAccessible(true);
            Object result = m.invoke(null, advancement, accessorName);
            // A null part becomes "", so callers can compare strings without null checks.
            return result == null ? "" : String.valueOf(result);
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static Object playerVariables(Object player) {
        if (player == null) return null;
        try {
            Class<?> variables = Class.forName("net.mcreator.jujutsucraft.network.JujutsucraftModVariables");
            Object capability = variables.getField("PLAYER_VARIABLES_CAPABILITY").get(null);
            Method getCapability = findMethod(player.getClass(), "getCapability", 2);
            // The second argument is passed as null. An empty resolved Optional gives null, which
            // callers treat as no variables.
            Object optional = getCapability.invoke(player, capability, null);
            Method resolve = findMethod(optional.getClass(), "resolve", 0);
            Object resolved = resolve.invoke(optional);
            if (!(resolved instanceof Optional) || !((Optional<?>) resolved).isPresent()) return null;
            return ((Optional<?>) resolved).get();
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean isServerPlayer(Object player) {
        if (player == null) return false;
        // Compares class names up the superclass chain, so the server player class is never loaded
        // and subclasses count too.
        Class<?> cursor = player.getClass();
        while (cursor != null) {
            if ("net.minecraft.server.level.ServerPlayer".equals(cursor.getName())) return true;
            cursor = cursor.getSuperclass();
        }
        return false;
    }

    /**
     * Lets the wrapped calls throw any Throwable, which the wrappers catch.
     */
    private interface Call<T> {
        T run() throws Throwable;
    }

    private interface Run {
        void run() throws Throwable;
    }

    // Temporarily swaps the player's technique value while the call runs, then restores it.
    private static <T> T withTechniqueProfile(Object player, double profile, Call<T> call) {
        Object vars = playerVariables(player);
        if (vars == null) {
            try {
                return call.run();
            } catch (Throwable ignored) {
                return null;
            }
        }
        Field field = null;
        double original = 0.0;
        try {
            field = vars.getClass().getField("PlayerCurseTechnique");
            original = field.getDouble(vars);
            field.setDouble(vars, profile);
            return call.run();
        } catch (Throwable ignored) {
            try {
                return call.run();
            } catch (Throwable inner) {
                return null;
            }
        } finally {
            if (field != null) {
                try {
                    field.setDouble(vars, original);
                } catch (Throwable ignored) {
                }
            }
        }
    }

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
        double original = 0.0;
        try {
            field = vars.getClass().getField("PlayerCurseTechnique");
            original = field.getDouble(vars);
            field.setDouble(vars, profile);
            run.run();
        } catch (Throwable ignored) {
            try {
                run.run();
            } catch (Throwable ignore) {
            }
        } finally {
            if (field != null) {
                try {
                    field.setDouble(vars, original);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Searches declared methods up the class chain, including non-public ones. The first match on
     * name and parameter count wins, so overloads with the same count are not told apart.
     * setAccessible is applied before returning.
     */
    private static Method findMethod(Class<?> type, String name, int parameters) throws NoSuchMethodException {
        Class<?> cursor = type;
        while (cursor != null) {
            for (Method method : cursor.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == parameters) {
                    method.setAccessible(true);
                    return method;
                }
            }
            cursor = cursor.getSuperclass();
        }
        throw new NoSuchMethodException(type.getName() + "." + name + "/" + parameters);
    }
}
