/*
 * Gates another mod's abilities, advancements and master items by a player's technique id and
 * sorcerer grade, and it reaches both the game and that mod entirely through reflection. Player
 * state comes from a capability field (techniqueId, selectedSkill) and from held advancements
 * (currentGrade). Those two inputs feed isAllowed, blockMasterItem and shouldBlockAdvancement,
 * whose results callers use to veto actions. serverPlayerTick runs only once every forty calls per
 * player; it then revokes advancements the rules no longer permit, strips disallowed effects and
 * applies automatic unlocks, in that order. Reflective failures are caught where they start and
 * become false, null, zero, an empty string or a no-op.
 */
package jp.solvenex;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class ReflectionBridge {
    // Counts serverPlayerTick calls per player object. Keys are weak, so counters for discarded
    // player objects can be collected. Every access is synchronized on the map because WeakHashMap
    // itself is not thread-safe.
    private static final Map<Object, Integer> TICK_COUNTER = new WeakHashMap<>();

    // Maps field names on the other mod's item registry class to the ability each master item
    // teaches. abilityForMasterItem walks these entries in Map.of's unspecified order.
    private static final Map<String, Ability> MASTER_ITEMS = Map.of(
            "ITEM_MASTER_REVERSE_CURSED_TECHNIQUE", Ability.REVERSE_CURSED_TECHNIQUE,
            "ITEM_MASTER_DOMAIN_EXPANSION", Ability.DOMAIN_EXPANSION,
            "ITEM_MASTER_SIMPLE_DOMAIN", Ability.SIMPLE_DOMAIN,
            "ITEM_MASTER_FALLING_BLOSSOM_EMOTION", Ability.FALLING_BLOSSOM_EMOTION,
            "ITEM_MASTER_DOMAIN_AMPLIFICATION", Ability.DOMAIN_AMPLIFICATION
    );

    // Technique ids compared against the rounded PlayerCurseTechnique value. MAKI drives the
    // physical gifted path and a fixed GRADE_1 cap. GOJO needs a stricter reverse technique grade.
    // NAOYA gets a SPECIAL cap and a profession procedure. HIGURUMA and HAKARI skip the domain
    // grade check.
    private static final int MAKI = -1;
    private static final int GOJO = 2;
    private static final int NAOYA = 19;
    private static final int HIGURUMA = 27;
    private static final int HAKARI = 29;

    private ReflectionBridge() {
    }

    // Rounds the stored double to the nearest int, so 2.4 reads as 2 and 2.5 as 3. A null player
    // or any lookup failure gives 0.
    public static int techniqueId(Object player) {
        return (int) Math.round(playerVariableDouble(player, "PlayerCurseTechnique", 0D));
    }

    // Rounded the same way as techniqueId. isDomainSelection is its reader here.
    public static int selectedSkill(Object player) {
        return (int) Math.round(playerVariableDouble(player, "PlayerSelectCurseTechnique", 0D));
    }

    private static double playerProfession(Object player) {
        return playerVariableDouble(player, "PlayerProfession", 0D);
    }

    // Reads the capability key from the other mod's variables class and calls the player's
    // two-argument getCapability with a null second argument. It resolves the result and reads the
    // named public double field from the contained object. A null player, a missing class, method
    // or field, or any exception returns fallback.
    private static double playerVariableDouble(Object player, String fieldName, double fallback) {
        if (player == null) {
            return fallback;
        }
        try {
            Class<?> variablesClass = Class.forName("net.mcreator.jujutsucraft.network.JujutsucraftModVariables");
            Object key = variablesClass.getField("PLAYER_VARIABLES_CAPABILITY").get(null);
            Method getCapability = findMethod(player.getClass(), "getCapability", 2);
            Object optional = getCapability.invoke(player, key, null);
            Method resolve = findMethod(optional.getClass(), "resolve", 0);
            Object resolved = resolve.invoke(optional);
            // Only a non-empty java.util.Optional is read; any other result from resolve falls
            // through to the fallback.
            if (resolved instanceof Optional<?> opt && !opt.isEmpty()) {
                Object variables = opt.get();
                Field field = variables.getClass().getField(fieldName);
                return field.getDouble(variables);
            }
        } catch (Throwable ignored) {
        }
        return fallback;
    }

    // Tries m_6144_ first and isShiftKeyDown second, so either name on the runtime class works. If
    // both fail, or the player is null, the result is false.
    public static boolean isCrouching(Object player) {
        if (player == null) {
            return false;
        }
        try {
            return (boolean) findMethod(player.getClass(), "m_6144_", 0).invoke(player);
        } catch (Throwable ignored) {
            try {
                return (boolean) findMethod(player.getClass(), "isShiftKeyDown", 0).invoke(player);
            } catch (Throwable ignored2) {
                return false;
            }
        }
    }

    // Matches a selection of 20, or any selection whose last two digits are 20, in either sign.
    // For example, 20, 120 and -320 match, while 200 does not because 200 % 100 is 0.
    public static boolean isDomainSelection(Object player) {
        int selected = Math.abs(selectedSkill(player));
        return selected == 20 || selected % 100 == 20;
    }

    // Requires CharacterRules.allows for the technique id first, then adds a per-ability gate.
    // Reverse technique needs GRADE_1 for GOJO and SEMI_GRADE_2 for others. Simple domain needs
    // GRADE_3 and falling blossom GRADE_4. Amplification needs the mastery_domain_expansion
    // advancement, and domain expansion needs domainGradeSatisfied. Any other ability passes on
    // the character rule alone.
    public static boolean isAllowed(Object player, Ability ability) {
        int type = techniqueId(player);
        if (!CharacterRules.allows(type, ability)) {
            return false;
        }
        Grade grade = currentGrade(player);
        if (ability == Ability.REVERSE_CURSED_TECHNIQUE) {
            Grade required = type == GOJO ? Grade.GRADE_1 : Grade.SEMI_GRADE_2;
            return grade.allows(required);
        }
        if (ability == Ability.SIMPLE_DOMAIN) {
            return grade.allows(Grade.GRADE_3);
        }
        if (ability == Ability.FALLING_BLOSSOM_EMOTION) {
            return grade.allows(Grade.GRADE_4);
        }
        if (ability == Ability.DOMAIN_AMPLIFICATION) {
            return hasAdvancement(player, "mastery_domain_expansion");
        }
        if (ability == Ability.DOMAIN_EXPANSION) {
            return domainGradeSatisfied(player, type, grade);
        }
        return true;
    }

    // Cursed spirits may use the reverse technique key even when isAllowed denies it;
    // clearEffectIfDenied keeps their effect for the same reason.
    public static boolean canActivateRctKey(Object player) {
        return isAllowed(player, Ability.REVERSE_CURSED_TECHNIQUE) || isCursedSpirit(player);
    }

    // Reads the boolean tag CursedSpirit from the player's persistent data through m_128471_. A
    // null player or any reflective failure counts as not a cursed spirit.
    public static boolean isCursedSpirit(Object player) {
        if (player == null) {
            return false;
        }
        try {
            Object data = findMethod(player.getClass(), "getPersistentData", 0).invoke(player);
            return (boolean) findMethod(data.getClass(), "m_128471_", 1).invoke(data, "CursedSpirit");
        } catch (Throwable ignored) {
            return false;
        }
    }

    // Gets the stack's item through m_41720_ and compares it by reference against each registered
    // master item, returning the mapped ability on the first match. A lookup failure on any entry
    // ends the search with null, and so does a stack matching none.
    public static Ability abilityForMasterItem(Object stack) {
        if (stack == null) {
            return null;
        }
        try {
            Object item = findMethod(stack.getClass(), "m_41720_", 0).invoke(stack);
            Class<?> itemsClass = Class.forName("net.mcreator.jujutsucraft.init.JujutsucraftModItems");
            for (Map.Entry<String, Ability> entry : MASTER_ITEMS.entrySet()) {
                Object registryObject = itemsClass.getField(entry.getKey()).get(null);
                Object registered = findMethod(registryObject.getClass(), "get", 0).invoke(registryObject);
                // Reference comparison, not equals, against the object the registry's get returns.
                if (item == registered) {
                    return entry.getValue();
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    // Returns true when the item use should be cancelled, after messaging the player. The physical
    // gifted item is checked first: it is never blocked for non-MAKI techniques, and for MAKI it
    // is blocked only until physicalGiftedUnlocked holds. Any other item without a mapped ability
    // is not blocked.
    public static boolean blockMasterItem(Object player, Object stack) {
        if (isMasterItem(stack, "ITEM_MASTER_PHYSICAL_GIFTED")) {
            if (techniqueId(player) != MAKI) {
                return false;
            }
            boolean allowed = physicalGiftedUnlocked(player);
            if (!allowed) {
                notifyBlockedText(player, "呪力からの脱却はまだ解禁されていません");
            }
            return !allowed;
        }
        Ability ability = abilityForMasterItem(stack);
        if (ability == null) {
            return false;
        }
        int type = techniqueId(player);
        boolean allowed = false;
        // Reverse technique has two tiers. Before reverse_cursed_technique_1 is held, the
        // first-tier grade applies (GRADE_1 for GOJO, SEMI_GRADE_2 otherwise). Once it is held,
        // the item needs GRADE_1 for every technique, matching the reverse_cursed_technique_2
        // check in shouldBlockAdvancement.
        if (ability == Ability.REVERSE_CURSED_TECHNIQUE) {
            if (!CharacterRules.allows(type, ability)) {
                allowed = false;
            } else if (!hasAdvancement(player, "reverse_cursed_technique_1")) {
                Grade required = type == GOJO ? Grade.GRADE_1 : Grade.SEMI_GRADE_2;
                allowed = currentGrade(player).allows(required);
            } else {
                allowed = currentGrade(player).allows(Grade.GRADE_1);
            }
        } else if (ability == Ability.DOMAIN_EXPANSION) {
            allowed = CharacterRules.allows(type, ability) && domainGradeSatisfied(player, type, currentGrade(player));
        } else if (ability == Ability.SIMPLE_DOMAIN) {
            allowed = CharacterRules.allows(type, ability) && currentGrade(player).allows(Grade.GRADE_3);
        } else if (ability == Ability.FALLING_BLOSSOM_EMOTION) {
            allowed = CharacterRules.allows(type, ability) && currentGrade(player).allows(Grade.GRADE_4);
        } else if (ability == Ability.DOMAIN_AMPLIFICATION) {
            allowed = CharacterRules.allows(type, ability) && hasAdvancement(player, "mastery_domain_expansion");
        } else {
            allowed = isAllowed(player, ability);
        }
        // A denied ability is both reported to the player and blocked. An allowed one returns
        // false without a message.
        if (!allowed) {
            notifyBlocked(player, ability);
            return true;
        }
        return false;
    }

    // Returns true to veto awarding an advancement, and SpecialUnlockBridge gets the first say.
    // After that only the jujutsucraft namespace is considered. Named ability advancements use the
    // same conditions as revokeDisallowedAdvancements. Any other path is vetoed only when it maps
    // to a grade the technique's effective cap does not allow.
    public static boolean shouldBlockAdvancement(Object player, Object advancement) {
        if (SpecialUnlockBridge.shouldBlockAdvancement(player, advancement)) {
            return true;
        }
        if (player == null || advancement == null) {
            return false;
        }
        // resourcePart returns "" on failure, which fails this namespace test, so a lookup failure
        // never blocks.
        String namespace = resourcePart(advancement, "m_135827_");
        if (!"jujutsucraft".equals(namespace)) {
            return false;
        }
        String path = resourcePart(advancement, "m_135815_");
        int type = techniqueId(player);
        Grade currentGrade = currentGrade(player);
        // resourcePart never returns null, because String.valueOf turns null into "null", so this
        // string switch cannot throw on a missing path.
        switch (path) {
            case "reverse_cursed_technique_1" -> {
                if (!CharacterRules.allows(type, Ability.REVERSE_CURSED_TECHNIQUE)) {
                    return true;
                }
                Grade required = type == GOJO ? Grade.GRADE_1 : Grade.SEMI_GRADE_2;
                return !currentGrade.allows(required);
            }
            case "reverse_cursed_technique_2" -> {
                if (!CharacterRules.allows(type, Ability.REVERSE_CURSED_TECHNIQUE)) {
                    return true;
                }
                return !currentGrade.allows(Grade.GRADE_1);
            }
            case "mastery_domain_expansion" ->
                    {
                        return !CharacterRules.allows(type, Ability.DOMAIN_EXPANSION)
                                || !domainGradeSatisfied(player, type, currentGrade);
                    }
            case "mastery_open_barrier_type_domain" ->
                    {
                        return !CharacterRules.allows(type, Ability.OPEN_BARRIER_DOMAIN);
                    }
            case "anti_open_barrier_type_domain" ->
                    {
                        return !CharacterRules.allows(type, Ability.ANTI_OPEN_BARRIER_DOMAIN);
                    }
            case "mastery_simple_domain" ->
                    {
                        return !CharacterRules.allows(type, Ability.SIMPLE_DOMAIN)
                                || !currentGrade.allows(Grade.GRADE_3);
                    }
            case "mastery_falling_blossom_emotion" ->
                    {
                        return !CharacterRules.allows(type, Ability.FALLING_BLOSSOM_EMOTION)
                                || !currentGrade.allows(Grade.GRADE_4);
                    }
            case "mastery_domain_amplification" ->
                    {
                        return !CharacterRules.allows(type, Ability.DOMAIN_AMPLIFICATION)
                                || !hasAdvancement(player, "mastery_domain_expansion");
                    }
            // These two are blocked only for MAKI before the unlock. For any technique this case
            // returns here, so it never reaches the grade cap check below.
            case "completely_physically_gifted", "observation_of_the_soul" ->
                    {
                        return type == MAKI && !physicalGiftedUnlocked(player);
                    }
        }

        // Only paths not matched above reach this point. A path that gradeForAdvancement maps to a
        // grade is vetoed whenever the technique's effective max grade does not allow that grade.
        Grade gatedGrade = gradeForAdvancement(path);
        if (gatedGrade != null && !effectiveMaxGrade(type).allows(gatedGrade)) {
            return true;
        }
        return false;
    }

    // HIGURUMA and HAKARI pass without a grade. For other techniques the effective max grade is
    // the required grade, so a technique capped at GRADE_1 must hold GRADE_1. A cap of NONE never
    // satisfies.
    private static boolean domainGradeSatisfied(Object player, int type, Grade grade) {
        if (type == HIGURUMA || type == HAKARI) {
            return true;
        }
        Grade required = effectiveMaxGrade(type);
        if (required == Grade.NONE) {
            return false;
        }
        return grade.allows(required);
    }

    // MAKI is capped at GRADE_1 and NAOYA at SPECIAL, whatever CharacterRules says. Every other id
    // uses its rule's maxGrade.
    private static Grade effectiveMaxGrade(int type) {
        if (type == MAKI) {
            return Grade.GRADE_1;
        }
        if (type == NAOYA) {
            return Grade.SPECIAL;
        }
        return CharacterRules.ruleFor(type).maxGrade();
    }

    // Only MAKI can qualify. It qualifies when PlayerProfession rounds to 1 or the grade allows
    // GRADE_1. A profession of 0.6 rounds to 1 and counts; 1.5 rounds to 2 and does not.
    private static boolean physicalGiftedUnlocked(Object player) {
        if (techniqueId(player) != MAKI) {
            return false;
        }
        if (Math.round(playerProfession(player)) == 1L) {
            return true;
        }
        return currentGrade(player).allows(Grade.GRADE_1);
    }

    // Gets the advancement's id through m_138327_, then calls the named zero-argument accessor on
    // it. shouldBlockAdvancement passes m_135827_ for its namespace value and m_135815_ for its
    // path value. Any failure returns "".
    private static String resourcePart(Object advancement, String methodName) {
        try {
            Object key = findMethod(advancement.getClass(), "m_138327_", 0).invoke(advancement);
            return String.valueOf(findMethod(key.getClass(), methodName, 0).invoke(key));
        } catch (Throwable ignored) {
            return "";
        }
    }

    // Builds a fixed message that starts with the ability's display name. A null ability sends
    // nothing.
    public static void notifyBlocked(Object player, Ability ability) {
        if (ability == null) {
            return;
        }
        notifyBlockedText(player, ability.displayName() + "は現在のキャラクター/階級では使用・習得できません");
    }

    // Sends the text to the player through LocalizedMessageBridge.
    private static void notifyBlockedText(Object player, String message) {
        LocalizedMessageBridge.send(player, message);
    }

    public static void serverPlayerTick(Object player) {
        if (player == null) {
            return;
        }
        // Only run the checks once every 40 ticks per player
        synchronized (TICK_COUNTER) {
            // merge starts a new player at 1 and adds 1 per call, so the fortieth call since the
            // last reset passes. That call resets the count to 0, and the next pass comes forty
            // calls later.
            int count = TICK_COUNTER.merge(player, 1, Integer::sum);
            if (count < 40) {
                return;
            }
            TICK_COUNTER.put(player, 0);
        }

        // Revoking first lets clearDisallowedEffects judge isAllowed against the corrected
        // advancements, since grade and domain amplification are both read from advancements.
        revokeDisallowedAdvancements(player);
        clearDisallowedEffects(player);
        applyAutomaticUnlocks(player);
    }

    // Lets SpecialUnlockBridge act first. It then grants falling blossom mastery when the
    // character rule and GRADE_4 allow it, and runs the physical gifted master procedure for
    // unlocked MAKI players without completely_physically_gifted. Finally it runs the cursed
    // spirit profession procedure for NAOYA at SPECIAL grade who are not yet cursed spirits. Type
    // and grade are read after SpecialUnlockBridge.onTick, so they reflect anything it changed.
    private static void applyAutomaticUnlocks(Object target) {
        SpecialUnlockBridge.onTick(target);
        int type = techniqueId(target);
        Grade grade = currentGrade(target);
        if (CharacterRules.allows(type, Ability.FALLING_BLOSSOM_EMOTION)
                && grade.allows(Grade.GRADE_4)
                && !hasAdvancement(target, "mastery_falling_blossom_emotion")) {
            grantAdvancement(target, "mastery_falling_blossom_emotion");
        }
        if (type == MAKI && physicalGiftedUnlocked(target)
                && !hasAdvancement(target, "completely_physically_gifted")) {
            invokeMasterPhysicalGifted(target);
        }
        if (type == NAOYA && grade.allows(Grade.SPECIAL)
                && !isCursedSpirit(target)) {
            invokeStaticProcedure("net.mcreator.jujutsucraft.procedures.ProfessionCursedSpiritProcedure", target);
        }
    }

    // Applies the same conditions as shouldBlockAdvancement, so advancements held from before a
    // technique or grade change are taken back. mastery_domain_expansion is revoked before the
    // amplification check reads it, so both can go in the same pass.
    private static void revokeDisallowedAdvancements(Object target) {
        int type = techniqueId(target);
        Grade grade = currentGrade(target);

        revokeIf(target, "reverse_cursed_technique_1",
                !CharacterRules.allows(type, Ability.REVERSE_CURSED_TECHNIQUE)
                        || !grade.allows(type == GOJO ? Grade.GRADE_1 : Grade.SEMI_GRADE_2));
        revokeIf(target, "reverse_cursed_technique_2",
                !CharacterRules.allows(type, Ability.REVERSE_CURSED_TECHNIQUE)
                        || !grade.allows(Grade.GRADE_1));
        revokeIf(target, "mastery_domain_expansion",
                !CharacterRules.allows(type, Ability.DOMAIN_EXPANSION)
                        || !domainGradeSatisfied(target, type, grade));
        revokeIf(target, "mastery_open_barrier_type_domain",
                !CharacterRules.allows(type, Ability.OPEN_BARRIER_DOMAIN));
        revokeIf(target, "anti_open_barrier_type_domain",
                !CharacterRules.allows(type, Ability.ANTI_OPEN_BARRIER_DOMAIN));
        revokeIf(target, "mastery_simple_domain",
                !CharacterRules.allows(type, Ability.SIMPLE_DOMAIN)
                        || !grade.allows(Grade.GRADE_3));
        revokeIf(target, "mastery_falling_blossom_emotion",
                !CharacterRules.allows(type, Ability.FALLING_BLOSSOM_EMOTION)
                        || !grade.allows(Grade.GRADE_4));
        revokeIf(target, "mastery_domain_amplification",
                !CharacterRules.allows(type, Ability.DOMAIN_AMPLIFICATION)
                        || !hasAdvancement(target, "mastery_domain_expansion"));

        if (type == MAKI && !physicalGiftedUnlocked(target)) {
            revokeAdvancement(target, "completely_physically_gifted");
            revokeAdvancement(target, "observation_of_the_soul");
        }
        // Grade advancements are revoked last. The checks above used the grade read at the start,
        // so they see a lowered grade only on a later pass.
        revokeGradesAboveCap(target, effectiveMaxGrade(type));
    }

    private static void revokeIf(Object player, String name, boolean condition) {
        if (condition) {
            revokeAdvancement(player, name);
        }
    }

    // Walks each grade from GRADE_4 up to SPECIAL and revokes its sorcerer and fame advancements
    // when the cap does not allow it. Semi grades have no fame advancement to revoke.
    private static void revokeGradesAboveCap(Object player, Grade cap) {
        revokeGradeIfDenied(player, cap, Grade.GRADE_4, "sorcerer_grade_4", "fame_4");
        revokeGradeIfDenied(player, cap, Grade.GRADE_3, "sorcerer_grade_3", "fame_3");
        revokeGradeIfDenied(player, cap, Grade.SEMI_GRADE_2, "sorcerer_grade_2_semi");
        revokeGradeIfDenied(player, cap, Grade.GRADE_2, "sorcerer_grade_2", "fame_2");
        revokeGradeIfDenied(player, cap, Grade.SEMI_GRADE_1, "sorcerer_grade_1_semi");
        revokeGradeIfDenied(player, cap, Grade.GRADE_1, "sorcerer_grade_1", "fame_1");
        revokeGradeIfDenied(player, cap, Grade.SPECIAL, "sorcerer_grade_special", "fame_special");
    }

    private static void revokeGradeIfDenied(Object player, Grade cap, Grade grade, String... advancements) {
        if (cap.allows(grade)) {
            return;
        }
        for (String advancement : advancements) {
            revokeAdvancement(player, advancement);
        }
    }

    // Reverses the advancement names that currentGrade reads. A null or non-grade path returns
    // null, so shouldBlockAdvancement skips the cap check.
    static Grade gradeForAdvancement(String path) {
        if (path == null) {
            return null;
        }
        return switch (path) {
            case "sorcerer_grade_special", "fame_special" -> Grade.SPECIAL;
            case "sorcerer_grade_1", "fame_1" -> Grade.GRADE_1;
            case "sorcerer_grade_1_semi" -> Grade.SEMI_GRADE_1;
            case "sorcerer_grade_2", "fame_2" -> Grade.GRADE_2;
            case "sorcerer_grade_2_semi" -> Grade.SEMI_GRADE_2;
            case "sorcerer_grade_3", "fame_3" -> Grade.GRADE_3;
            case "sorcerer_grade_4", "fame_4" -> Grade.GRADE_4;
            default -> null;
        };
    }

    // Checks grades from highest to lowest and returns the first one held through either its
    // sorcerer or its fame advancement. A player holding grade 3 and fame_1 therefore reads as
    // GRADE_1. No match, or a null player whose lookups fail, gives NONE.
    private static Grade currentGrade(Object player) {
        if (hasAdvancement(player, "sorcerer_grade_special") || hasAdvancement(player, "fame_special")) {
            return Grade.SPECIAL;
        }
        if (hasAdvancement(player, "sorcerer_grade_1") || hasAdvancement(player, "fame_1")) {
            return Grade.GRADE_1;
        }
        if (hasAdvancement(player, "sorcerer_grade_1_semi")) {
            return Grade.SEMI_GRADE_1;
        }
        if (hasAdvancement(player, "sorcerer_grade_2") || hasAdvancement(player, "fame_2")) {
            return Grade.GRADE_2;
        }
        if (hasAdvancement(player, "sorcerer_grade_2_semi")) {
            return Grade.SEMI_GRADE_2;
        }
        if (hasAdvancement(player, "sorcerer_grade_3") || hasAdvancement(player, "fame_3")) {
            return Grade.GRADE_3;
        }
        if (hasAdvancement(player, "sorcerer_grade_4") || hasAdvancement(player, "fame_4")) {
            return Grade.GRADE_4;
        }
        return Grade.NONE;
    }

    // Resolves the advancement, gets the player's tracker through m_8960_ and the progress through
    // m_135996_, then returns the boolean from m_8193_. A missing advancement or any failure gives
    // false.
    private static boolean hasAdvancement(Object player, String path) {
        try {
            Object advancement = advancement(player, path);
            if (advancement == null) {
                return false;
            }
            Object progressTracker = findMethod(player.getClass(), "m_8960_", 0).invoke(player);
            Object progress = findMethod(progressTracker.getClass(), "m_135996_", 1).invoke(progressTracker, advancement);
            return (boolean) findMethod(progress.getClass(), "m_8193_", 0).invoke(progress);
        } catch (Throwable ignored) {
            return false;
        }
    }

    // Does nothing if the advancement is missing or m_8193_ already reports it held. Otherwise it
    // awards each entry from m_8219_ through m_135988_, passing the entry as a string. A
    // non-Iterable result awards nothing.
    private static void grantAdvancement(Object player, String path) {
        try {
            Object advancement = advancement(player, path);
            if (advancement == null) {
                return;
            }
            Object progressTracker = findMethod(player.getClass(), "m_8960_", 0).invoke(player);
            Object progress = findMethod(progressTracker.getClass(), "m_135996_", 1).invoke(progressTracker, advancement);
            if ((boolean) findMethod(progress.getClass(), "m_8193_", 0).invoke(progress)) {
                return;
            }
            Object remaining = findMethod(progress.getClass(), "m_8219_", 0).invoke(progress);
            if (remaining instanceof Iterable<?> iterable) {
                Method award = findMethod(progressTracker.getClass(), "m_135988_", 2);
                for (Object criterion : iterable) {
                    award.invoke(progressTracker, advancement, String.valueOf(criterion));
                }
            }
        } catch (Throwable ignored) {
        }
    }

    // Acts only when m_8193_ reports the advancement held. It then revokes one criterion named
    // path plus "_0", for example fame_1_0 for fame_1.
    private static void revokeAdvancement(Object player, String path) {
        try {
            Object advancement = advancement(player, path);
            if (advancement == null) {
                return;
            }
            Object progressTracker = findMethod(player.getClass(), "m_8960_", 0).invoke(player);
            Object progress = findMethod(progressTracker.getClass(), "m_135996_", 1).invoke(progressTracker, advancement);
            if (!(boolean) findMethod(progress.getClass(), "m_8193_", 0).invoke(progress)) {
                return;
            }
            findMethod(progressTracker.getClass(), "m_135998_", 2).invoke(progressTracker, advancement, path + "_0");
        } catch (Throwable ignored) {
        }
    }

    // Finds the server through the field f_8924_ anywhere up the class chain, and falls back to
    // m_20194_ only when no class declares that field. With no server it returns null. It builds
    // the id "jujutsucraft:" plus path with ResourceLocation's one-string constructor and looks it
    // up through m_136041_. Exceptions reach the caller, which catches them.
    private static Object advancement(Object player, String path) throws Exception {
        Object server = getFieldOrMethod(player, "f_8924_", "m_20194_");
        if (server == null) {
            return null;
        }
        Object advancements = findMethod(server.getClass(), "m_129889_", 0).invoke(server);
        Class<?> resourceLocationClass = Class.forName("net.minecraft.resources.ResourceLocation");
        Object id = resourceLocationClass.getConstructor(String.class).newInstance("jujutsucraft:" + path);
        return findMethod(advancements.getClass(), "m_136041_", 1).invoke(advancements, id);
    }

    // Covers four abilities, each passed with the field name of its effect on the other mod's
    // effects registry class. The names must match those constants exactly, or the lookup fails
    // and nothing is removed.
    private static void clearDisallowedEffects(Object player) {
        clearEffectIfDenied(player, Ability.REVERSE_CURSED_TECHNIQUE, "REVERSE_CURSED_TECHNIQUE");
        clearEffectIfDenied(player, Ability.SIMPLE_DOMAIN, "SIMPLE_DOMAIN");
        clearEffectIfDenied(player, Ability.FALLING_BLOSSOM_EMOTION, "FALLING_BLOSSOM_EMOTION");
        clearEffectIfDenied(player, Ability.DOMAIN_AMPLIFICATION, "DOMAIN_AMPLIFICATION");
    }

    // Allowed players keep the effect. For reverse technique, cursed spirits keep it, and so do
    // HAKARI players under JACKPOT. Otherwise the effect is looked up by field name and removed
    // through m_21195_; any failure leaves it in place.
    private static void clearEffectIfDenied(Object player, Ability ability, String effectField) {
        if (isAllowed(player, ability)) {
            return;
        }
        if (ability == Ability.REVERSE_CURSED_TECHNIQUE) {
            if (isCursedSpirit(player)) {
                return;
            }
            if (techniqueId(player) == HAKARI && hasEffect(player, "JACKPOT")) {
                return;
            }
        }
        try {
            Class<?> effectsClass = Class.forName("net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects");
            Object registryObject = effectsClass.getField(effectField).get(null);
            Object effect = findMethod(registryObject.getClass(), "get", 0).invoke(registryObject);
            findMethod(player.getClass(), "m_21195_", 1).invoke(player, effect);
        } catch (Throwable ignored) {
        }
    }

    // Looks up the effect the same way clearEffectIfDenied does and tests it with m_21023_. Any
    // failure reads as not having the effect.
    private static boolean hasEffect(Object player, String effectField) {
        try {
            Class<?> effectsClass = Class.forName("net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects");
            Object registryObject = effectsClass.getField(effectField).get(null);
            Object effect = findMethod(registryObject.getClass(), "get", 0).invoke(registryObject);
            return (boolean) findMethod(player.getClass(), "m_21023_", 1).invoke(player, effect);
        } catch (Throwable ignored) {
            return false;
        }
    }

    // Same reference comparison as abilityForMasterItem, but for a single registry field. A null
    // stack or any failure gives false.
    private static boolean isMasterItem(Object stack, String fieldName) {
        if (stack == null) {
            return false;
        }
        try {
            Object item = findMethod(stack.getClass(), "m_41720_", 0).invoke(stack);
            Class<?> itemsClass = Class.forName("net.mcreator.jujutsucraft.init.JujutsucraftModItems");
            Object registryObject = itemsClass.getField(fieldName).get(null);
            Object registered = findMethod(registryObject.getClass(), "get", 0).invoke(registryObject);
            return item == registered;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // Builds a stack of the physical gifted master item, reads the player's level and coordinates,
    // and passes them with the player and the stack to MasterSkillsProcedure.execute. If no
    // fitting constructor exists, nothing runs, and any failure along the way is swallowed.
    private static void invokeMasterPhysicalGifted(Object player) {
        try {
            Class<?> itemsClass = Class.forName("net.mcreator.jujutsucraft.init.JujutsucraftModItems");
            Object registryObject = itemsClass.getField("ITEM_MASTER_PHYSICAL_GIFTED").get(null);
            Object item = findMethod(registryObject.getClass(), "get", 0).invoke(registryObject);
            Class<?> itemStackClass = Class.forName("net.minecraft.world.item.ItemStack");
            Object stack = null;
            // getConstructors has no fixed order, so this takes the first public one-argument
            // constructor whose parameter type accepts the item's class.
            for (Constructor<?> constructor : itemStackClass.getConstructors()) {
                if (constructor.getParameterCount() == 1
                        && constructor.getParameterTypes()[0].isAssignableFrom(item.getClass())) {
                    stack = constructor.newInstance(item);
                    break;
                }
            }
            if (stack == null) {
                return;
            }
            Object level = findMethod(player.getClass(), "m_9236_", 0).invoke(player);
            double x = numberMethod(player, "m_20185_", "getX");
            double y = numberMethod(player, "m_20186_", "getY");
            double z = numberMethod(player, "m_20189_", "getZ");
            Class<?> procedure = Class.forName("net.mcreator.jujutsucraft.procedures.MasterSkillsProcedure");
            findMethod(procedure, "execute", 6).invoke(null, level, x, y, z, player, stack);
        } catch (Throwable ignored) {
        }
    }

    // Tries the primary accessor, then the fallback, converting the Number result to double. If
    // both fail it returns 0, so a failed coordinate read passes 0 to the procedure.
    private static double numberMethod(Object target, String primary, String fallback) {
        try {
            Method method = findMethod(target.getClass(), primary, 0);
            return ((Number) method.invoke(target)).doubleValue();
        } catch (Throwable ignored) {
            try {
                Method method = findMethod(target.getClass(), fallback, 0);
                return ((Number) method.invoke(target)).doubleValue();
            } catch (Throwable ignored2) {
                return 0D;
            }
        }
    }

    // Calls a static one-argument execute with the player. findMethod matches by arity only, so
    // the first one-parameter execute found is the one invoked.
    private static void invokeStaticProcedure(String className, Object player) {
        try {
            Class<?> procedure = Class.forName(className);
            Method execute = findMethod(procedure, "execute", 1);
            execute.invoke(null, player);
        } catch (Throwable ignored) {
        }
    }

    // Walks declared fields up the superclass chain and opens non-public ones with setAccessible.
    // The method is called only when no class in the chain declares the field, and a null field
    // value is returned as is rather than triggering that method.
    private static Object getFieldOrMethod(Object target, String fieldName, String methodName) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return findMethod(target.getClass(), methodName, 0).invoke(target);
    }

    // Searches declared methods of the class and its superclasses first, which finds private and
    // protected members. It then searches getMethods, which also covers public interface methods.
    // Matching uses name and parameter count only, so among overloads of equal arity the first one
    // found wins and argument types are never checked. No match throws NoSuchMethodException
    // naming type, method and arity.
    private static Method findMethod(Class<?> type, String name, int parameterCount) throws NoSuchMethodException {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                method.setAccessible(true);
                return method;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + "/" + parameterCount);
    }
}
