/*
 * Decides whether an entity may hold certain skill and grade advancements, and every 40th tick
 * revokes those it may not. The base methods judge by the entity's technique id through
 * CharacterRules. The extra methods judge by boolean fields and a maxGrade field read reflectively
 * from a special object, and fall back to the base path when special is null or prints as "NONE".
 * RestrictionOverrideState turns every decision into "allowed" and every tick into a no-op, while
 * the persistent-data panda flag denies every ability check. Reflective failures are swallowed and
 * become a deny, a -1, or no action.
 */
package jp.solvenex;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class PolicyRepairBridge {

    /**
     * Boolean key read from the entity's persistent data; when true, ability checks deny and the
     * base grade cap drops to SEMI_GRADE_2.
     */
    private static final String PANDA = "JJC_EXTRA_PANDA";

    /**
     * Per-entity call counter used by due(). Weak keys let an entry vanish once its entity is
     * unreachable. due() also locks the map, because its read, increment and write must happen as
     * one step.
     */
    private static final Map<Object, Integer> TICKS =
            Collections.synchronizedMap(new WeakHashMap<Object, Integer>());

    /**
     * Parallel to SKILL_ABILITIES: path i is governed by ability i, so both arrays must keep the
     * same length and order. Both reverse-technique paths share one ability.
     */
    private static final String[] SKILL_PATHS = {
            "reverse_cursed_technique_1",
            "reverse_cursed_technique_2",
            "mastery_domain_expansion",
            "mastery_open_barrier_type_domain",
            "anti_open_barrier_type_domain",
            "mastery_simple_domain",
            "mastery_falling_blossom_emotion",
            "mastery_domain_amplification"
    };

    private static final Ability[] SKILL_ABILITIES = {
            Ability.REVERSE_CURSED_TECHNIQUE,
            Ability.REVERSE_CURSED_TECHNIQUE,
            Ability.DOMAIN_EXPANSION,
            Ability.OPEN_BARRIER_DOMAIN,
            Ability.ANTI_OPEN_BARRIER_DOMAIN,
            Ability.SIMPLE_DOMAIN,
            Ability.FALLING_BLOSSOM_EMOTION,
            Ability.DOMAIN_AMPLIFICATION
    };

    private PolicyRepairBridge() {
    }

    /**
     * Order matters: the override wins before the panda flag, and the panda flag wins before the
     * technique rules. Any exception, such as a failed technique lookup, denies.
     */
    public static boolean baseAllowed(Object entity, Ability ability) {
        try {
            if (RestrictionOverrideState.isEnabled(entity)) return true;
            if (isPanda(entity)) return false;
            return CharacterRules.allows(ReflectionBridge.techniqueId(entity), ability);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Each listed ability maps to a boolean field on special, found by walking its class
     * hierarchy. SPECIAL_GRADE is answered by the grade cap instead, and an unlisted ability is
     * denied. A missing field throws NoSuchFieldException, which the catch turns into false.
     */
    public static boolean extraAllowed(Object entity, Object special, Ability ability) {
        try {
            if (RestrictionOverrideState.isEnabled(entity)) return true;
            if (isPanda(entity)) return false;
            if (special == null || "NONE".equals(String.valueOf(special))) return baseAllowed(entity, ability);

            String field;
            if (ability == Ability.REVERSE_CURSED_TECHNIQUE) field = "rct";
            else if (ability == Ability.DOMAIN_EXPANSION) field = "domain";
            else if (ability == Ability.OPEN_BARRIER_DOMAIN) field = "openBarrier";
            else if (ability == Ability.ANTI_OPEN_BARRIER_DOMAIN) field = "antiOpenBarrier";
            else if (ability == Ability.SIMPLE_DOMAIN) field = "simple";
            else if (ability == Ability.FALLING_BLOSSOM_EMOTION) field = "fallingBlossom";
            else if (ability == Ability.DOMAIN_AMPLIFICATION) field = "domainAmplification";
            else if (ability == Ability.SPECIAL_GRADE) return extraMaxGrade(entity, special).allows(Grade.SPECIAL);
            else return false;

            return getBooleanField(special, field);
        } catch (Throwable ignored) {
            return false;
        }
    }

    // Returns 0 to allow, 1 to block, -1 when the advancement is not handled here.
    public static int baseAdvancementDecision(Object entity, Object advancement) {
        // Skill paths are matched before grade paths. An id outside the namespace, or a path
        // matching neither, yields -1 so the caller keeps its own decision. For example,
        // "sorcerer_grade_1_semi" maps to SEMI_GRADE_1 and is allowed only if maxGrade allows that
        // grade.
        try {
            if (RestrictionOverrideState.isEnabled(entity)) return 0;
            String id = advancementId(advancement);
            if (id == null || !id.startsWith("jujutsucraft:")) return -1;
            // Strips the namespace prefix, so an id ending in ":fame_2" becomes "fame_2" for the
            // lookups below.
            String path = id.substring("jujutsucraft:".length());

            for (int i = 0; i < SKILL_PATHS.length; i++) {
                if (SKILL_PATHS[i].equals(path)) {
                    return baseAllowed(entity, SKILL_ABILITIES[i]) ? 0 : 1;
                }
            }

            Grade grade = gradeForPath(path);
            if (grade != null) return maxGrade(entity).allows(grade) ? 0 : 1;

            return -1;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    // Returns 0 to allow, 1 to block, -1 when the advancement is not handled here.
    public static int extraAdvancementDecision(Object entity, Object advancement, Object special) {
        // Adds fixed rules after the skill and grade checks. completely_physically_gifted and the
        // two listed skill paths always block. observation_of_the_soul is allowed only when
        // special prints as "DAIDO".
        try {
            if (RestrictionOverrideState.isEnabled(entity)) return 0;

            String id = advancementId(advancement);
            if (id == null || !id.startsWith("jujutsucraft:")) return -1;
            String path = id.substring("jujutsucraft:".length());

            for (int i = 0; i < SKILL_PATHS.length; i++) {
                if (SKILL_PATHS[i].equals(path)) {
                    return extraAllowed(entity, special, SKILL_ABILITIES[i]) ? 0 : 1;
                }
            }

            Grade grade = gradeForPath(path);
            if (grade != null) return extraMaxGrade(entity, special).allows(grade) ? 0 : 1;

            if ("completely_physically_gifted".equals(path)) return 1;
            if ("observation_of_the_soul".equals(path)) return "DAIDO".equals(String.valueOf(special)) ? 0 : 1;
            if ("skill_dismantle_cut_the_world".equals(path) || "skill_deep_concentration".equals(path)) return 1;

            return -1;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * due() runs before the override check, so the counter keeps advancing while the override is
     * on. On each due call, grades above the cap are revoked first, then each skill path whose
     * ability is denied. If the grade revoke throws, the catch skips every skill revoke for that
     * round.
     */
    public static void baseTick(Object entity) {
        try {
            if (!due(entity)) return;
            if (RestrictionOverrideState.isEnabled(entity)) return;

            invokeRevokeGrades(entity, maxGrade(entity));
            for (int i = 0; i < SKILL_PATHS.length; i++) {
                if (!baseAllowed(entity, SKILL_ABILITIES[i])) {
                    invokeRevoke(entity, SKILL_PATHS[i]);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Mirrors baseTick but uses the special's fields and grade cap.
     */
    public static void extraTick(Object entity, Object special) {
        try {
            if (!due(entity)) return;
            if (RestrictionOverrideState.isEnabled(entity)) return;

            invokeRevokeGrades(entity, extraMaxGrade(entity, special));
            for (int i = 0; i < SKILL_PATHS.length; i++) {
                if (!extraAllowed(entity, special, SKILL_ABILITIES[i])) {
                    invokeRevoke(entity, SKILL_PATHS[i]);
                }
            }

            // Repeats the fixed blocks of extraAdvancementDecision, so these four paths are
            // revoked whenever they would be refused.
            invokeRevoke(entity, "completely_physically_gifted");
            if (!"DAIDO".equals(String.valueOf(special))) {
                invokeRevoke(entity, "observation_of_the_soul");
            }
            invokeRevoke(entity, "skill_dismantle_cut_the_world");
            invokeRevoke(entity, "skill_deep_concentration");
        } catch (Throwable ignored) {
        }
    }

    /**
     * Runs only for a non-null entity that is not client-side. If the side check fails, the entity
     * is treated as server-side. The text follows the current override state. It is wrapped by a
     * one-argument static factory on Component and passed with Boolean.TRUE to a two-argument
     * entity method. Particles follow: 36 when releasing, 20 when restoring.
     */
    public static void feedback(Object entity) {
        try {
            if (entity == null || isClientSide(entity)) return;
            boolean releasing = RestrictionOverrideState.isEnabled(entity);
            String text = releasing
                    ? "§b§l[史上最強] §f全階級、技能制限の解除"
                    : "§7§l[史上最強] §f全階級、技能制限の復元";

            Class<?> component = Class.forName("net.minecraft.network.chat.Component");
            Object message = findStatic(component, "m_237113_", 1).invoke(null, text);
            findMethod(entity.getClass(), "m_5661_", 2).invoke(entity, message, Boolean.TRUE);
            spawnWhiteParticles(entity, releasing ? 36 : 20);
        } catch (Throwable ignored) {
        }
    }

    // True once every 40 calls per entity.
    private static boolean due(Object entity) {
        // The stored value runs 1 to 39 and returns false each time. The 40th call resets it to 0
        // and returns true, so calls 40, 80, 120 and so on are due.
        synchronized (TICKS) {
            int value = TICKS.getOrDefault(entity, 0) + 1;
            if (value < 40) {
                TICKS.put(entity, value);
                return false;
            }
            TICKS.put(entity, 0);
            return true;
        }
    }

    /**
     * Id -1 is capped at GRADE_1. An id with no rule gets NONE.
     */
    public static Grade maxGradeForTechnique(int id) {
        if (id == -1) return Grade.GRADE_1;
        CharacterRules.Rule rule = CharacterRules.ruleFor(id);
        return rule == null ? Grade.NONE : rule.maxGrade();
    }

    /**
     * The panda flag overrides whatever the technique's rule would cap.
     */
    private static Grade maxGrade(Object entity) {
        if (isPanda(entity)) return Grade.SEMI_GRADE_2;
        return maxGradeForTechnique(ReflectionBridge.techniqueId(entity));
    }

    /**
     * Reads maxGrade from special's class hierarchy. A value that is not a Grade, or a missing
     * field, yields NONE.
     */
    private static Grade extraMaxGrade(Object entity, Object special) {
        // A missing special, or one whose text is "NONE", falls back to the technique's cap.
        if (special == null || "NONE".equals(String.valueOf(special))) return maxGrade(entity);
        try {
            Object value = findField(special.getClass(), "maxGrade").get(special);
            return value instanceof Grade ? (Grade) value : Grade.NONE;
        } catch (Throwable ignored) {
            return Grade.NONE;
        }
    }

    /**
     * Tries the one-argument getter m_128471_ first, then getBoolean. A null result fails the
     * unboxing and falls through in the same way. If both attempts fail, or the data lookup fails,
     * the result is false.
     */
    private static boolean isPanda(Object entity) {
        try {
            Object data = findMethod(entity.getClass(), "getPersistentData", 0).invoke(entity);
            try {
                return (Boolean) findMethod(data.getClass(), "m_128471_", 1).invoke(data, PANDA);
            } catch (Throwable ignored) {
                return (Boolean) findMethod(data.getClass(), "getBoolean", 1).invoke(data, PANDA);
            }
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Tries m_138327_, then getId. String.valueOf turns a null id into the text "null", which
     * lacks the prefix, so the decision methods return -1.
     */
    private static String advancementId(Object advancement) {
        if (advancement == null) return null;
        try {
            return String.valueOf(findMethod(advancement.getClass(), "m_138327_", 0).invoke(advancement));
        } catch (Throwable ignored) {
        }
        try {
            return String.valueOf(findMethod(advancement.getClass(), "getId", 0).invoke(advancement));
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * A sorcerer path and a fame path at the same level give the same grade. Semi grades come only
     * from sorcerer paths. Unknown paths return null.
     */
    private static Grade gradeForPath(String path) {
        if ("sorcerer_grade_4".equals(path) || "fame_4".equals(path)) return Grade.GRADE_4;
        if ("sorcerer_grade_3".equals(path) || "fame_3".equals(path)) return Grade.GRADE_3;
        if ("sorcerer_grade_2_semi".equals(path)) return Grade.SEMI_GRADE_2;
        if ("sorcerer_grade_2".equals(path) || "fame_2".equals(path)) return Grade.GRADE_2;
        if ("sorcerer_grade_1_semi".equals(path)) return Grade.SEMI_GRADE_1;
        if ("sorcerer_grade_1".equals(path) || "fame_1".equals(path)) return Grade.GRADE_1;
        if ("sorcerer_grade_special".equals(path) || "fame_special".equals(path)) return Grade.SPECIAL;
        return null;
    }

    /**
     * Looks up the method by exact signature on every call. Exceptions propagate to the calling
     * tick's catch.
     */
    private static void invokeRevokeGrades(Object entity, Grade max) throws Exception {
        Method method = ReflectionBridge.class.getDeclaredMethod("revokeGradesAboveCap", Object.class, Grade.class);
        method.setAccessible(true);
        method.invoke(null, entity, max);
    }

    /**
     * A failure here propagates, so later paths in the same tick loop are not revoked.
     */
    private static void invokeRevoke(Object entity, String path) throws Exception {
        Method method = ReflectionBridge.class.getDeclaredMethod("revokeAdvancement", Object.class, String.class);
        method.setAccessible(true);
        method.invoke(null, entity, path);
    }

    private static boolean getBooleanField(Object object, String name) throws Exception {
        return findField(object.getClass(), name).getBoolean(object);
    }

    /**
     * Walks up to Object so inherited private fields are found; throws only after every class has
     * been tried.
     */
    private static Field findField(Class<?> type, String name) throws Exception {
        Class<?> current = type;
        while (current != null) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Returns the first match by name and parameter count, checking subclasses before
     * superclasses. Overloads with the same count are not told apart.
     */
    private static Method findMethod(Class<?> type, String name, int paramCount) throws Exception {
        Class<?> current = type;
        while (current != null) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == paramCount) {
                    method.setAccessible(true);
                    return method;
                }
            }
            current = current.getSuperclass();
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Searches public methods, including inherited ones, before falling back to declared ones. The
     * static modifier is not checked.
     */
    private static Method findStatic(Class<?> type, String name, int paramCount) throws Exception {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == paramCount) {
                method.setAccessible(true);
                return method;
            }
        }
        return findMethod(type, name, paramCount);
    }

    /**
     * Any failure counts as server-side.
     */
    private static boolean isClientSide(Object entity) {
        try {
            Object level = findMethod(entity.getClass(), "m_9236_", 0).invoke(entity);
            return (Boolean) findMethod(level.getClass(), "m_5776_", 0).invoke(level);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Reads a no-arg numeric getter as a double; size below has the same body.
     */
    private static double coord(Object entity, String method) throws Exception {
        return ((Number) findMethod(entity.getClass(), method, 0).invoke(entity)).doubleValue();
    }

    private static double size(Object entity, String method) throws Exception {
        return ((Number) findMethod(entity.getClass(), method, 0).invoke(entity)).doubleValue();
    }

    /**
     * Skips client-side levels. The y coordinate is raised by half the size read through m_20206_.
     * Spreads are 0.35 of the m_20205_ value sideways and 0.45 of the m_20206_ value vertically,
     * with 0.035 as the final argument. For example, values of 0.6 and 1.8 give an offset of 0.9
     * and spreads of 0.21, 0.81 and 0.21.
     */
    private static void spawnWhiteParticles(Object entity, int count) {
        try {
            Object level = findMethod(entity.getClass(), "m_9236_", 0).invoke(entity);
            if ((Boolean) findMethod(level.getClass(), "m_5776_", 0).invoke(level)) return;

            Class<?> particles = Class.forName("net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes");
            Object registry = particles.getField("PARTICLE_CURSE_POWER_WHITE").get(null);
            Object particle = findMethod(registry.getClass(), "get", 0).invoke(registry);

            double x = coord(entity, "m_20185_");
            double y = coord(entity, "m_20186_") + size(entity, "m_20206_") * 0.5D;
            double z = coord(entity, "m_20189_");

            findMethod(level.getClass(), "m_8767_", 9).invoke(level, particle, x, y, z, count,
                    size(entity, "m_20205_") * 0.35D,
                    size(entity, "m_20206_") * 0.45D,
                    size(entity, "m_20205_") * 0.35D,
                    0.035D);
        } catch (Throwable ignored) {
        }
    }
}
