package jp.solvenex;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class ExtraAdvancedRctPolicyBridge {

    private static final String OUTPUT_ADV = "jujutsucraftex:reverse_cursed_technique_output";
    private static final String BRAIN_ADV = "jujutsucraftex:brain_break";
    private static final String RCT2_ADV = "jujutsucraft:reverse_cursed_technique_2";

    private static final String TAG_OUTPUT = "JJC_EXTRA_RCT_OUTPUT";
    private static final String TAG_BRAIN_HELD = "JJC_EXTRA_BRAIN_BREAK_HELD";
    private static final String TAG_BRAIN_USES = "JJC_EXTRA_BRAIN_BREAK_USES";

    private static volatile Method currentGradeMethod;

    private ExtraAdvancedRctPolicyBridge() {
    }

    /**
     * Returns true to stop the advancement from being granted. The Yuji/Megumi and special-unlock
     * checks take precedence. Any exception in any check yields false, so an error never blocks a
     * grant.
     */
    public static boolean shouldBlockAdvancement(Object player, Object advancement) {
        try {
            if (YujiMegumiBridge.shouldBlockAdvancement(player, advancement)) return true;
            if (SpecialUnlockBridge.shouldBlockAdvancement(player, advancement)) return true;
            String id = advancementId(advancement);
            if (OUTPUT_ADV.equals(id)) {
                return !canHaveOutput(player);
            }
            if (BRAIN_ADV.equals(id)) {
                return !canHaveBrainBreak(player);
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * The profession tick runs first and outside the try. If it throws, the exception propagates
     * and nothing below runs this tick.
     */
    public static void serverPlayerTick(Object player) {
        ProfessionPolicyBridge.serverPlayerTick(player);
        try {
            // Special unlocks are ticked even when the extra runtime is absent or the player is
            // not a server player.
            SpecialUnlockBridge.onTick(player);
            if (!extraPresent() || !isServerPlayer(player)) {
                return;
            }

            // While a player is ineligible, the advancement is revoked and the stored flag cleared
            // on every tick, not only once.
            if (!canHaveOutput(player)) {
                revokeAdvancement(player, OUTPUT_ADV);
                putPersistentBoolean(player, TAG_OUTPUT, false);
            }

            if (!canHaveBrainBreak(player)) {
                revokeAdvancement(player, BRAIN_ADV);
                putPersistentBoolean(player, TAG_BRAIN_HELD, false);
                putPersistentDouble(player, TAG_BRAIN_USES, 0.0D);
            } else {
                grantAdvancement(player, BRAIN_ADV);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * A false native value is never turned into a block. Otherwise the player must be both
     * eligible and already hold the advancement. Any failure returns true, which blocks.
     */
    public static boolean shouldBlockBrainBreak(Object player, boolean nativeValue) {
        if (!nativeValue || player == null || !isServerPlayer(player)) {
            return false;
        }
        try {
            return !canHaveBrainBreak(player) || !hasAdvancement(player, BRAIN_ADV);
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Requires technique 1 or 5, a grade whose string form is "SPECIAL", and a completed
     * reverse_cursed_technique_2.
     */
    private static boolean canHaveOutput(Object player) throws Exception {
        int id = ReflectionBridge.techniqueId(player);
        return (id == 1 || id == 5) && isSpecialGrade(player) && hasAdvancement(player, RCT2_ADV);
    }

    private static boolean canHaveBrainBreak(Object player) throws Exception {
        return V3CompatPolicyBridge.canHaveBrainBreak(player);
    }

    /**
     * The reflective lookup is cached in a volatile field. Concurrent first calls may each resolve
     * it, but they store the same method.
     */
    private static boolean isSpecialGrade(Object player) throws Exception {
        Method m = currentGradeMethod;
        if (m == null) {
            m = ReflectionBridge.class.getDeclaredMethod("currentGrade", Object.class);
            m.setAccessible(true);
            currentGradeMethod = m;
        }
        Object grade = m.invoke(null, player);
        return grade != null && "SPECIAL".equals(String.valueOf(grade));
    }

    /**
     * Loads the class without initializing it. This only tests whether it is present.
     */
    private static boolean extraPresent() {
        try {
            Class.forName("net.mcreator.jujutsucraft.addon.IntegratedRuntime", false,
                    ExtraAdvancedRctPolicyBridge.class.getClassLoader());
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Matches by class name up the superclass chain, so no compile-time reference to the server
     * player type is needed.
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
     * Tries each accessor name in order, and the first non-null result wins. Otherwise it falls
     * back to the profession bridge's namespace and path helpers. Null input or any failure gives
     * "", which matches none of the ids here.
     */
    private static String advancementId(Object advancement) throws Exception {
        if (advancement == null) return "";
        for (String name : new String[]{"getId", "m_138308_", "m_138292_"}) {
            Method m = findMethod(advancement.getClass(), name, 0);
            if (m != null) {
                Object value = m.invoke(advancement);
                if (value != null) return String.valueOf(value);
            }
        }
        try {
            Method nsMethod = ProfessionPolicyBridge.class.getDeclaredMethod("advancementNamespace", Object.class);
            Method pathMethod = ProfessionPolicyBridge.class.getDeclaredMethod("advancementPath", Object.class);
            nsMethod.setAccessible(true);
            pathMethod.setAccessible(true);
            Object namespace = nsMethod.invoke(null, advancement);
            Object path = pathMethod.invoke(null, advancement);
            return namespace == null || path == null ? "" : namespace + ":" + path;
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Returns false when the advancement is unknown to the server, or when the manager, progress
     * or done flag cannot be resolved.
     */
    private static boolean hasAdvancement(Object player, String id) throws Exception {
        Object adv = advancement(player, id);
        if (adv == null) return false;
        Object manager = invokeNoArg(player, "m_8960_", "getAdvancements");
        if (manager == null) return false;
        Object progress = invokeOneArg(manager, adv, "m_135996_", "getOrStartProgress");
        if (progress == null) return false;
        Object done = invokeNoArg(progress, "m_8193_", "isDone");
        return Boolean.TRUE.equals(done);
    }

    /**
     * Awards only the criterion named "unlocked". Does nothing if the advancement is missing or
     * already done.
     */
    private static void grantAdvancement(Object player, String id) throws Exception {
        Object adv = advancement(player, id);
        if (adv == null || hasAdvancement(player, id)) return;
        Object manager = invokeNoArg(player, "m_8960_", "getAdvancements");
        if (manager == null) return;
        Method award = findMethod(manager.getClass(), new String[]{"m_135988_", "award"}, 2);
        if (award != null) {
            award.invoke(manager, adv, "unlocked");
        }
    }

    /**
     * Revokes only the "unlocked" criterion, and only when the advancement is currently done.
     */
    private static void revokeAdvancement(Object player, String id) throws Exception {
        Object adv = advancement(player, id);
        if (adv == null || !hasAdvancement(player, id)) return;
        Object manager = invokeNoArg(player, "m_8960_", "getAdvancements");
        if (manager == null) return;
        Method revoke = findMethod(manager.getClass(), new String[]{"m_135998_", "revoke"}, 2);
        if (revoke != null) {
            revoke.invoke(manager, adv, "unlocked");
        }
    }

    /**
     * The server field is read first, then the getter is tried. Returns null if either the server
     * or its advancement manager cannot be found. The id is parsed through the single-string
     * ResourceLocation constructor.
     */
    private static Object advancement(Object player, String id) throws Exception {
        Object server = fieldValue(player, "f_8924_", "server");
        if (server == null) server = invokeNoArg(player, "m_20194_", "getServer");
        if (server == null) return null;
        Object manager = invokeNoArg(server, "m_129889_", "getAdvancements");
        if (manager == null) return null;
        Class<?> locationClass = Class.forName("net.minecraft.resources.ResourceLocation");
        Constructor<?> constructor = locationClass.getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        Object loc = constructor.newInstance(id);
        return invokeOneArg(manager, loc, "m_136041_", "getAdvancement");
    }

    private static Object persistentData(Object target) throws Exception {
        Method getPersistentData = findMethod(target.getClass(), new String[]{"getPersistentData"}, 0);
        if (getPersistentData != null) {
            return getPersistentData.invoke(target);
        }
        return null;
    }

    /**
     * Uses the first (String, boolean) void method found, subclass first. Which one is found
     * depends on the order getDeclaredMethods returns, and that order is unspecified. All failures
     * are swallowed.
     */
    private static void putPersistentBoolean(Object player, String key, boolean value) {
        try {
            Object persistent = persistentData(player);
            if (persistent == null) return;
            for (Method m : allMethods(persistent.getClass())) {
                Class<?>[] p = m.getParameterTypes();
                if (p.length == 2
                        && p[0] == String.class
                        && p[1] == boolean.class
                        && m.getReturnType() == void.class) {
                    m.setAccessible(true);
                    m.invoke(persistent, key, value);
                    return;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Same selection rule as the boolean writer, but for a (String, double) signature.
     */
    private static void putPersistentDouble(Object player, String key, double value) {
        try {
            Object persistent = persistentData(player);
            if (persistent == null) return;
            for (Method m : allMethods(persistent.getClass())) {
                Class<?>[] p = m.getParameterTypes();
                if (p.length == 2
                        && p[0] == String.class
                        && p[1] == double.class
                        && m.getReturnType() == void.class) {
                    m.setAccessible(true);
                    m.invoke(persistent, key, value);
                    return;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Searches from the most derived class upward. At each level the names are tried in order, and
     * the first field found is returned even if its value is null.
     */
    private static Object fieldValue(Object target, String... names) {
        if (target == null) return null;
        Class<?> type = target.getClass();
        while (type != null) {
            for (String name : names) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(target);
                } catch (Throwable ignored) {
                }
            }
            type = type.getSuperclass();
        }
        return null;
    }

    private static Object invokeNoArg(Object target, String... names) throws Exception {
        if (target == null) return null;
        Method m = findMethod(target.getClass(), names, 0);
        return m == null ? null : m.invoke(target);
    }

    private static Object invokeOneArg(Object target, Object arg, String... names) throws Exception {
        if (target == null) return null;
        Method m = findMethod(target.getClass(), names, 1);
        return m == null ? null : m.invoke(target, arg);
    }

    private static Method findMethod(Class<?> type, String name, int count) {
        return findMethod(type, new String[]{name}, count);
    }

    /**
     * Subclass methods are searched before superclass methods. Within a class, methods are scanned
     * in reflection order and then matched against names. Because of this, the order of the names
     * array does not set priority.
     */
    private static Method findMethod(Class<?> type, String[] names, int count) {
        Class<?> c = type;
        while (c != null) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getParameterCount() != count) continue;
                for (String name : names) {
                    if (m.getName().equals(name)) {
                        m.setAccessible(true);
                        return m;
                    }
                }
            }
            c = c.getSuperclass();
        }
        return null;
    }

    /**
     * Collects every declared method up the chain, subclass first, so an overridden method appears
     * once per declaring class.
     */
    private static Method[] allMethods(Class<?> type) {
        ArrayList<Method> out = new ArrayList<>();
        Class<?> c = type;
        while (c != null) {
            for (Method m : c.getDeclaredMethods()) {
                out.add(m);
            }
            c = c.getSuperclass();
        }
        return out.toArray(new Method[0]);
    }
}
