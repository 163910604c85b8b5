/*
 * Decides whether a player may hold two advancements, the output one and the brain-break one, and
 * whether a brain-break action should be blocked, all through reflection on Minecraft objects
 * passed in as Object. shouldBlockAdvancement vetoes a grant as it happens. serverPlayerTick
 * reconciles the two advancements and their persistent tags on every tick. shouldBlockBrainBreak
 * filters an incoming block decision. Output eligibility needs technique 1 or 5, grade SPECIAL and
 * the RCT2 advancement; brain-break eligibility is delegated to V3CompatPolicyBridge. Failures are
 * swallowed: they allow advancements, skip tick work, and block brain break.
 */
package jp.solvenex;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class ExtraAdvancedRctPolicyBridge {
    private static final String OUTPUT_ADV = "jjc_white_daitengu_changer:reverse_cursed_technique_output";
    private static final String BRAIN_ADV = "jjc_white_daitengu_changer:brain_break";
    /**
     * Prerequisite advancement that canHaveOutput requires to be done.
     */
    private static final String RCT2_ADV = "jujutsucraft:reverse_cursed_technique_2";
    /**
     * The TAG_ keys are persistent-data entries reset by serverPlayerTick when eligibility is
     * lost.
     */
    private static final String TAG_OUTPUT = "JJC_EXTRA_RCT_OUTPUT";
    private static final String TAG_BRAIN_HELD = "JJC_EXTRA_BRAIN_BREAK_HELD";
    private static final String TAG_BRAIN_USES = "JJC_EXTRA_BRAIN_BREAK_USES";
    /**
     * Reflective handle to ReflectionBridge.currentGrade, filled on first use. It is volatile so a
     * handle stored by one thread is seen by others; a race only repeats the lookup.
     */
    private static volatile Method currentGradeMethod;

    private ExtraAdvancedRctPolicyBridge() {}

    /**
     * True means block. The two other bridges are consulted first and win. Any id other than the
     * two constants is never blocked here, and any throwable yields false, so errors let the
     * advancement through.
     */
    public static boolean shouldBlockAdvancement(Object player, Object advancement) {
        try {
            if (YujiMegumiBridge.shouldBlockAdvancement(player, advancement)) {
                return true;
            }
            if (SpecialUnlockBridge.shouldBlockAdvancement(player, advancement)) {
                return true;
            }
            String id = advancementId(advancement);
            if (OUTPUT_ADV.equals(id)) {
                return !canHaveOutput(player);
            }
            if (BRAIN_ADV.equals(id)) {
                return !canHaveBrainBreak(player);
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static void serverPlayerTick(Object player) {
        // Runs outside the try, so exceptions from ProfessionPolicyBridge are not caught here.
        ProfessionPolicyBridge.serverPlayerTick(player);
        try {
            SpecialUnlockBridge.onTick(player);
            // Everything below is skipped unless the integrated runtime class is loadable and the
            // player is a ServerPlayer.
            if (!extraPresent() || !isServerPlayer(player)) {
                return;
            }
            // Output is only ever revoked here, never granted; granting is left to normal progress
            // gated by shouldBlockAdvancement.
            if (!canHaveOutput(player)) {
                revokeAdvancement(player, OUTPUT_ADV);
                putPersistentBoolean(player, TAG_OUTPUT, false);
            }
            // Brain break is granted or revoked on every tick so it tracks eligibility; losing it
            // also clears the held flag and resets the use count to 0.
            if (canHaveBrainBreak(player)) {
                grantAdvancement(player, BRAIN_ADV);
            } else {
                revokeAdvancement(player, BRAIN_ADV);
                putPersistentBoolean(player, TAG_BRAIN_HELD, false);
                putPersistentDouble(player, TAG_BRAIN_USES, 0.0D);
            }
        } catch (Throwable ignored) {
            // Keep tick callbacks fail-soft.
        }
    }

    /**
     * Can return true only when original is true and the player is a ServerPlayer. It then blocks
     * if the player is ineligible or lacks the brain-break advancement. Unlike the other entry
     * points, an error here blocks.
     */
    public static boolean shouldBlockBrainBreak(Object player, boolean original) {
        if (!original || player == null || !isServerPlayer(player)) {
            return false;
        }
        try {
            return !canHaveBrainBreak(player) || !hasAdvancement(player, BRAIN_ADV);
        } catch (Throwable ignored) {
            return true;
        }
    }

    private static boolean canHaveOutput(Object player) throws Exception {
        int technique = ReflectionBridge.techniqueId(player);
        // Example: technique 5, grade SPECIAL and RCT2 done gives true. Technique 2 gives false at
        // once, with no grade or advancement reflection because of short-circuiting.
        return (technique == 1 || technique == 5) && isSpecialGrade(player) && hasAdvancement(player, RCT2_ADV);
    }

    private static boolean canHaveBrainBreak(Object player) throws Exception {
        return V3CompatPolicyBridge.canHaveBrainBreak(player);
    }

    private static boolean isSpecialGrade(Object player) throws Exception {
        Method method = currentGradeMethod;
        if (method == null) {
            // Looked up by name and made accessible so the call works even if currentGrade is not
            // public.
            method = ReflectionBridge.class.getDeclaredMethod("currentGrade", Object.class);
            method.setAccessible(true);
            currentGradeMethod = method;
        }
        Object grade = method.invoke(null, player);
        // Compared by string form, so an enum constant or a String named SPECIAL both match.
        return grade != null && "SPECIAL".equals(String.valueOf(grade));
    }

    private static boolean extraPresent() {
        try {
            // Passing false for initialize only checks that the class can be loaded, without
            // running its static initializer.
            Class.forName("net.mcreator.jujutsucraft.addon.IntegratedRuntime", false, ExtraAdvancedRctPolicyBridge.class.getClassLoader());
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean isServerPlayer(Object player) {
        if (player == null) {
            return false;
        }
        Class<?> type = player.getClass();
        // Matches by class name up the superclass chain, so subclasses of ServerPlayer also count
        // and no compile-time dependency is needed.
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            if ("net.minecraft.server.level.ServerPlayer".equals(current.getName())) {
                return true;
            }
        }
        return false;
    }

    private static String advancementId(Object advancement) throws Exception {
        if (advancement == null) {
            return "";
        }
        // The first zero-argument candidate that returns non-null supplies the id. Otherwise
        // namespace and path from ProfessionPolicyBridge are joined as "ns:path". An empty result
        // matches neither constant, so nothing is blocked.
        String[] names = new String[] {"getId", "m_138308_", "m_138292_"};
        for (String name : names) {
            Method method = findMethod(advancement.getClass(), name, 0);
            if (method != null) {
                Object value = method.invoke(advancement);
                if (value != null) {
                    return String.valueOf(value);
                }
            }
        }
        try {
            Method namespace = ProfessionPolicyBridge.class.getDeclaredMethod("advancementNamespace", Object.class);
            Method path = ProfessionPolicyBridge.class.getDeclaredMethod("advancementPath", Object.class);
            namespace.setAccessible(true);
            path.setAccessible(true);
            Object ns = namespace.invoke(null, advancement);
            Object pathValue = path.invoke(null, advancement);
            return ns == null || pathValue == null ? "" : ns + ":" + pathValue;
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Resolves the server-side advancement, then the player's tracker, then its progress. A
     * missing link at any step gives false, and only a Boolean.TRUE from isDone counts.
     */
    private static boolean hasAdvancement(Object player, String id) throws Exception {
        Object advancement = advancement(player, id);
        if (advancement == null) {
            return false;
        }
        Object advancements = invokeNoArg(player, "m_8960_", "getAdvancements");
        if (advancements == null) {
            return false;
        }
        Object progress = invokeOneArg(advancements, advancement, "m_135996_", "getOrStartProgress");
        if (progress == null) {
            return false;
        }
        Object done = invokeNoArg(progress, "m_8193_", "isDone");
        return Boolean.TRUE.equals(done);
    }

    private static void grantAdvancement(Object player, String id) throws Exception {
        Object advancement = advancement(player, id);
        // Skipped when the advancement does not exist or is already done, so award is not
        // re-invoked on every tick.
        if (advancement == null || hasAdvancement(player, id)) {
            return;
        }
        Object advancements = invokeNoArg(player, "m_8960_", "getAdvancements");
        if (advancements == null) {
            return;
        }
        // Matched by name and parameter count only. It then awards the criterion named "unlocked".
        Method method = findMethod(advancements.getClass(), new String[] {"m_135988_", "award"}, 2);
        if (method != null) {
            method.invoke(advancements, advancement, "unlocked");
        }
    }

    private static void revokeAdvancement(Object player, String id) throws Exception {
        Object advancement = advancement(player, id);
        // Revokes only when the advancement is currently done.
        if (advancement == null || !hasAdvancement(player, id)) {
            return;
        }
        Object advancements = invokeNoArg(player, "m_8960_", "getAdvancements");
        if (advancements == null) {
            return;
        }
        Method method = findMethod(advancements.getClass(), new String[] {"m_135998_", "revoke"}, 2);
        if (method != null) {
            method.invoke(advancements, advancement, "unlocked");
        }
    }

    private static Object advancement(Object player, String id) throws Exception {
        // The server is read from a field first, then from a getter, each trying its alternative
        // names.
        Object server = fieldValue(player, "f_8924_", "server");
        if (server == null) {
            server = invokeNoArg(player, "m_20194_", "getServer");
        }
        if (server == null) {
            return null;
        }
        Object advancements = invokeNoArg(server, "m_129889_", "getAdvancements");
        if (advancements == null) {
            return null;
        }
        // Built with the one-String constructor, so ids must be in "namespace:path" form like the
        // constants. A constructor failure propagates to the caller's catch.
        Class<?> resource = Class.forName("net.minecraft.resources.ResourceLocation");
        Constructor<?> ctor = resource.getDeclaredConstructor(String.class);
        ctor.setAccessible(true);
        Object key = ctor.newInstance(id);
        return invokeOneArg(advancements, key, "m_136041_", "getAdvancement");
    }

    private static Object persistentData(Object player) throws Exception {
        // Returns null when no such method exists, which the put helpers treat as nothing to
        // write.
        Method method = findMethod(player.getClass(), new String[] {"getPersistentData"}, 0);
        return method == null ? null : method.invoke(player);
    }

    private static void putPersistentBoolean(Object player, String key, boolean value) {
        try {
            Object data = persistentData(player);
            if (data == null) {
                return;
            }
            // The setter is chosen by signature alone: the first void (String, boolean) method
            // found walking from the runtime class upward.
            for (Method method : allMethods(data.getClass())) {
                Class<?>[] params = method.getParameterTypes();
                if (params.length == 2 && params[0] == String.class && params[1] == Boolean.TYPE && method.getReturnType() == Void.TYPE) {
                    method.setAccessible(true);
                    method.invoke(data, key, value);
                    return;
                }
            }
        } catch (Throwable ignored) {
            // persistence is best-effort and must not crash the tick callback
        }
    }

    private static void putPersistentDouble(Object player, String key, double value) {
        try {
            Object data = persistentData(player);
            if (data == null) {
                return;
            }
            // Same selection as putPersistentBoolean, for a void (String, double) method.
            for (Method method : allMethods(data.getClass())) {
                Class<?>[] params = method.getParameterTypes();
                if (params.length == 2 && params[0] == String.class && params[1] == Double.TYPE && method.getReturnType() == Void.TYPE) {
                    method.setAccessible(true);
                    method.invoke(data, key, value);
                    return;
                }
            }
        } catch (Throwable ignored) {
            // persistence is best-effort and must not crash the tick callback
        }
    }

    /**
     * For each class from the runtime type upward, every name is tried. The first field found
     * returns its value, and a null value still ends the search.
     */
    private static Object fieldValue(Object target, String... names) {
        if (target == null) {
            return null;
        }
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (String name : names) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(target);
                } catch (Throwable ignored) {
                    // try next
                }
            }
        }
        return null;
    }

    /**
     * Returns null for a null target or no match. Exceptions thrown by the invoked method
     * propagate.
     */
    private static Object invokeNoArg(Object target, String... names) throws Exception {
        if (target == null) {
            return null;
        }
        Method method = findMethod(target.getClass(), names, 0);
        return method == null ? null : method.invoke(target);
    }

    private static Object invokeOneArg(Object target, Object arg, String... names) throws Exception {
        if (target == null) {
            return null;
        }
        Method method = findMethod(target.getClass(), names, 1);
        return method == null ? null : method.invoke(target, arg);
    }

    private static Method findMethod(Class<?> type, String name, int params) {
        return findMethod(type, new String[] {name}, params);
    }

    /**
     * Subclasses are searched first, so an override wins. Within one class, the order of
     * getDeclaredMethods decides, not the order of names, so an earlier name has no priority.
     */
    private static Method findMethod(Class<?> type, String[] names, int params) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getParameterCount() == params) {
                    for (String name : names) {
                        if (method.getName().equals(name)) {
                            method.setAccessible(true);
                            return method;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Collects declared methods of each class up the chain, subclass first, including private and
     * overridden ones. Interfaces are not walked.
     */
    private static Method[] allMethods(Class<?> type) {
        List<Method> methods = new ArrayList<>();
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                methods.add(method);
            }
        }
        return methods.toArray(new Method[0]);
    }
}
