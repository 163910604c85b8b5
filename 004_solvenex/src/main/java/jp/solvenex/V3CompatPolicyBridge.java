package jp.solvenex;

import java.lang.reflect.Method;

/** v3: normalizes base and Extra technique state on the player's persistent data. */
public final class V3CompatPolicyBridge {

    /**
     * Set once, and stays set even if initialization throws, so a failed setup is never retried.
     */
    private static volatile boolean rulesReady;

    private V3CompatPolicyBridge() {
    }

    /**
     * Double-checked so rule setup runs at most once across threads. Initialize must run before
     * patchRules, which edits the map it fills.
     */
    public static void ensureRules() {
        if (rulesReady) {
            return;
        }
        synchronized (V3CompatPolicyBridge.class) {
            if (rulesReady) {
                return;
            }
            try {
                CharacterRules.initialize();
                V3RuleBridge.patchRules();
            } catch (Throwable ignored) {
            }
            rulesReady = true;
        }
    }

    /**
     * For any technique other than 42, clears the Extra mode and both native flags. Each key is
     * written only when its value differs from the default.
     */
    public static void prepare(Object player) {
        ensureRules();
        if (player == null) {
            return;
        }
        try {
            int technique = ReflectionBridge.techniqueId(player);
            Object tag = persistentData(player);
            if (tag == null) {
                return;
            }
            // A missing key, or a missing reader method, reads as 0.0 or false.
            double extra = getDouble(tag, "JJC_EXTRA_MODE");
            boolean nativeDaido = getBoolean(tag, "JJC_NATIVE_DAIDO");
            boolean nativeRika = getBoolean(tag, "JJC_NATIVE_RIKA");
            if (technique != 42) {
                if (extra != 0.0D) {
                    putDouble(tag, "JJC_EXTRA_MODE", 0.0D);
                }
                if (nativeDaido) {
                    putBoolean(tag, "JJC_NATIVE_DAIDO", false);
                }
                if (nativeRika) {
                    putBoolean(tag, "JJC_NATIVE_RIKA", false);
                }
                return;
            }

            // Only modes 1 to 3 trigger the active check. Its return value is not used.
            if (extra >= 1.0D && extra <= 3.0D) {
                Class<?> helper = Class.forName("net.mcreator.jujutsucraft.addon.ExtraTechniqueHelper");
                Method activeCheck = null;
                for (Method method : helper.getMethods()) {
                    if (method.getName().equals("isExtraTechniqueActive")
                            && method.getParameterCount() == 1) {
                        activeCheck = method;
                        break;
                    }
                }
                if (activeCheck != null) {
                    activeCheck.invoke(null, player);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * True only for technique 42 with the stored mode rounding to 4. For example, 3.6 counts and
     * 4.5 does not, because it rounds to 5.
     */
    public static boolean isRyujinActive(Object player) {
        ensureRules();
        if (player == null) {
            return false;
        }
        try {
            if (ReflectionBridge.techniqueId(player) != 42) {
                return false;
            }
            Object tag = persistentData(player);
            // A null tag or a missing key gives 0.0, which never rounds to 4.
            return tag != null && Math.round(getDouble(tag, "JJC_EXTRA_MODE")) == 4L;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Looks up the static isActive(Object) of RyuseiRuntime reflectively. */
    public static boolean isRyuseiActive(Object player) {
        if (player == null) {
            return false;
        }
        try {
            Class<?> runtime = Class.forName(
                    "net.mcreator.jujutsucraft.addon.ryusei.RyuseiRuntime");
            // The first public one-argument isActive found is used. Any result other than
            // Boolean.TRUE counts as inactive.
            for (Method method : runtime.getMethods()) {
                if (method.getName().equals("isActive") && method.getParameterCount() == 1) {
                    Object result = method.invoke(null, player);
                    return Boolean.TRUE.equals(result);
                }
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean canHaveBrainBreak(Object player) {
        if (player == null) {
            return false;
        }
        try {
            int technique = ReflectionBridge.techniqueId(player);
            // Only techniques 1 and 2 can qualify. Every other id fails before any reflection
            // runs.
            if (technique != 1 && technique != 2) {
                return false;
            }

            // Requires special grade, RCT 2 and the technique output advancement.
            Class<?> policy = Class.forName("jp.solvenex.ExtraAdvancedRctPolicyBridge");
            Method isSpecialGrade = policy.getDeclaredMethod("isSpecialGrade", Object.class);
            isSpecialGrade.setAccessible(true);
            if (!Boolean.TRUE.equals(isSpecialGrade.invoke(null, player))) {
                return false;
            }
            Method hasAdvancement = policy.getDeclaredMethod("hasAdvancement", Object.class, String.class);
            hasAdvancement.setAccessible(true);
            if (!Boolean.TRUE.equals(hasAdvancement.invoke(null, player, "jujutsucraft:reverse_cursed_technique_2"))) {
                return false;
            }
            return Boolean.TRUE.equals(hasAdvancement.invoke(null, player,
                    "jjc_white_daitengu_changer:reverse_cursed_technique_output"));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * The names are tried in order on each class, from the player's class up through its
     * superclasses.
     */
    private static Object persistentData(Object player) throws Exception {
        Method method = findNoArg(player.getClass(), "getPersistentData", "m_20088_");
        return method == null ? null : method.invoke(player);
    }

    private static Method findNoArg(Class<?> type, String... names) {
        // getDeclaredMethod does not see inherited methods, so each superclass is searched
        // explicitly.
        for (Class<?> cursor = type; cursor != null; cursor = cursor.getSuperclass()) {
            for (String name : names) {
                try {
                    Method method = cursor.getDeclaredMethod(name);
                    method.setAccessible(true);
                    return method;
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    private static double getDouble(Object tag, String key) throws Exception {
        Method method = findOne(tag.getClass(), String.class, "getDouble", "m_128459_");
        Object value = method == null ? null : method.invoke(tag, key);
        return value instanceof Number number ? number.doubleValue() : 0.0D;
    }

    private static boolean getBoolean(Object tag, String key) throws Exception {
        Method method = findOne(tag.getClass(), String.class, "getBoolean", "m_128471_");
        Object value = method == null ? null : method.invoke(tag, key);
        return value instanceof Boolean flag && flag;
    }

    private static void putDouble(Object tag, String key, double value) throws Exception {
        Method method = findTwo(tag.getClass(), String.class, double.class, "putDouble", "m_128347_");
        if (method != null) {
            method.invoke(tag, key, value);
        }
    }

    private static void putBoolean(Object tag, String key, boolean value) throws Exception {
        Method method = findTwo(tag.getClass(), String.class, boolean.class, "putBoolean", "m_128379_");
        if (method != null) {
            method.invoke(tag, key, value);
        }
    }

    /**
     * getMethod finds public methods, including inherited ones. The first name that resolves wins.
     */
    private static Method findOne(Class<?> type, Class<?> parameter, String... names) {
        for (String name : names) {
            try {
                Method method = type.getMethod(name, parameter);
                method.setAccessible(true);
                return method;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    private static Method findTwo(Class<?> type, Class<?> first, Class<?> second, String... names) {
        for (String name : names) {
            try {
                Method method = type.getMethod(name, first, second);
                method.setAccessible(true);
                return method;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }
}
