/*
 * Works on game objects seen only as Object, reading and writing their persistent data by
 * reflection under two alternative method names each. ensureRules runs CharacterRules.initialize
 * and then several patch steps once; prepare and isRyujinActive call it first. prepare clears JJC_
 * state for techniques other than 42, isRyujinActive and isRyuseiActive report mode state, and
 * canHaveBrainBreakBase is the base check the gate calls back into. Every reflective failure is
 * swallowed and yields false, 0.0 or no change.
 */
package jp.solvenex;

import java.lang.reflect.Method;

/**
 * Reflection 経由の互換橋。
 *
 * すべて Object/Reflection 経由で扱う。
 */
public final class V3CompatPolicyBridge {
  /**
   * Guards ensureRules; once true, the patch sequence never runs again.
   */
  private static volatile boolean rulesReady = false;

  private V3CompatPolicyBridge() {
  }

  public static void ensureRules() {
    if (rulesReady) {
      return;
    }
    // The unsynchronized read above skips the lock once ready; this second read stops a thread
    // that waited on the lock from repeating the sequence.
    synchronized (V3CompatPolicyBridge.class) {
      if (rulesReady) {
        return;
      }
      // The table is filled before the four patch calls; a Throwable in any step skips the steps
      // after it.
      try {
        CharacterRules.initialize();
        CanonSimpleDomainFix.apply();
        V3RuleBridge.patchRules();
        OpenBarrierFixBridge.patchRules();
        NaoyaSpecialPolicyBridge.patchRules();
      } catch (Throwable ignored) {
      }
      // Set even when a step threw, so a failed sequence is not retried by later calls.
      rulesReady = true;
    }
  }

  public static void prepare(Object living) {
    ensureRules();
    if (living == null) {
      return;
    }
    try {
      // If no getPersistentData method is found, persistentData returns null and the method exits
      // with no changes.
      int techniqueId = ReflectionBridge.techniqueId(living);
      Object persistent = persistentData(living);
      if (persistent == null) {
        return;
      }

      double extraMode = getDouble(persistent, "JJC_EXTRA_MODE");
      boolean wasDaido = getBoolean(persistent, "JJC_NATIVE_DAIDO");
      boolean wasRika = getBoolean(persistent, "JJC_NATIVE_RIKA");

      // 術式 42 以外では旧 JJC 固有状態をクリアする。
      if (techniqueId != 42) {
        // Each key is written only when it holds a non-cleared value: technique 7 with
        // JJC_EXTRA_MODE 2.0 and JJC_NATIVE_RIKA true gets 0.0 and false written, while a false
        // JJC_NATIVE_DAIDO is left untouched.
        if (extraMode != 0.0D) {
          putDouble(persistent, "JJC_EXTRA_MODE", 0.0D);
        }
        if (wasDaido) {
          putBoolean(persistent, "JJC_NATIVE_DAIDO", false);
        }
        if (wasRika) {
          putBoolean(persistent, "JJC_NATIVE_RIKA", false);
        }
        return;
      }

      // Only modes 1.0 through 3.0 inclusive reach the helper; the first public one-argument
      // isExtraTechniqueActive found is invoked and its result discarded, and a missing class or
      // method is ignored.
      if (extraMode >= 1.0D && extraMode <= 3.0D) {
        try {
          Class<?> helper = Class.forName("net.mcreator.jujutsucraft.addon.ExtraTechniqueHelper");
          for (Method method : helper.getMethods()) {
            if (method.getName().equals("isExtraTechniqueActive") && method.getParameterCount() == 1) {
              method.invoke(null, living);
              break;
            }
          }
        } catch (Throwable ignored) {
        }
      }
    } catch (Throwable ignored) {
    }
  }

  public static boolean isRyujinActive(Object living) {
    ensureRules();
    if (living == null) {
      return false;
    }
    try {
      if (ReflectionBridge.techniqueId(living) != 42) {
        return false;
      }
      Object persistent = persistentData(living);
      // The mode is rounded before comparison: 3.6 and 4.4 count as 4, while 4.5 rounds to 5 and
      // does not.
      return persistent != null && Math.round(getDouble(persistent, "JJC_EXTRA_MODE")) == 4L;
    } catch (Throwable ignored) {
      return false;
    }
  }

  /**
   * Unlike isRyujinActive it does not call ensureRules; it returns the result of the first public
   * one-argument isActive found, giving false when the class or method is missing or the result is
   * not Boolean.TRUE.
   */
  public static boolean isRyuseiActive(Object living) {
    if (living == null) {
      return false;
    }
    try {
      Class<?> runtime = Class.forName("net.mcreator.jujutsucraft.addon.ryusei.RyuseiRuntime");
      for (Method method : runtime.getMethods()) {
        if (method.getName().equals("isActive") && method.getParameterCount() == 1) {
          return Boolean.TRUE.equals(method.invoke(null, living));
        }
      }
    } catch (Throwable ignored) {
    }
    return false;
  }

  /**
   * 「脳破」の基礎所持権は術式 ID 1/2 のみで、特級かつ
   * reverse_cursed_technique_2 の進捗を持つ場合に限る。
   */
  public static boolean canHaveBrainBreakBase(Object sorcerer) {
    // Checks technique id, then special grade, then the advancement, the last two through
    // ExtraAdvancedRctPolicyBridge loaded by name; any failing step or thrown error gives false.
    if (sorcerer == null) {
      return false;
    }
    try {
      int techniqueId = ReflectionBridge.techniqueId(sorcerer);
      if (techniqueId != 1 && techniqueId != 2) {
        return false;
      }
      Class<?> policy = Class.forName("jp.solvenex.ExtraAdvancedRctPolicyBridge");
      Method specialGrade = policy.getDeclaredMethod("isSpecialGrade", Object.class);
      specialGrade.setAccessible(true);
      if (!Boolean.TRUE.equals(specialGrade.invoke(null, sorcerer))) {
        return false;
      }
      Method hasAdvancement = policy.getDeclaredMethod("hasAdvancement", Object.class, String.class);
      hasAdvancement.setAccessible(true);
      if (Boolean.TRUE.equals(hasAdvancement.invoke(null, sorcerer,
          "jujutsucraft:reverse_cursed_technique_2"))) {
        return true;
      }
    } catch (Throwable ignored) {
    }
    return false;
  }

  private static Object persistentData(Object living) throws Exception {
    // Accepts either method name and searches declared methods of the class and its superclasses,
    // so non-public methods are found too.
    Method method = findNoArg(living.getClass(), "getPersistentData", "m_20088_");
    return method == null ? null : method.invoke(living);
  }

  private static Method findNoArg(Class<?> type, String... names) {
    // Tries every name on one class before moving up, so a match lower in the hierarchy wins over
    // any name higher up.
    for (Class<?> c = type; c != null; c = c.getSuperclass()) {
      for (String name : names) {
        try {
          Method m = c.getDeclaredMethod(name);
          m.setAccessible(true);
          return m;
        } catch (Throwable ignored) {
        }
      }
    }
    return null;
  }

  private static double getDouble(Object compound, String key) throws Exception {
    Method method = findOne(compound.getClass(), String.class, "getDouble", "m_128459_");
    Object value = method == null ? null : method.invoke(compound, key);
    // A missing getter or non-Number result reads as 0.0, which prepare treats the same as a
    // cleared mode.
    return value instanceof Number number ? number.doubleValue() : 0.0D;
  }

  private static boolean getBoolean(Object compound, String key) throws Exception {
    Method method = findOne(compound.getClass(), String.class, "getBoolean", "m_128471_");
    Object value = method == null ? null : method.invoke(compound, key);
    // A null or non-Boolean result reads as false.
    return value instanceof Boolean bool && bool;
  }

  private static void putDouble(Object compound, String key, double value) throws Exception {
    Method method = findTwo(compound.getClass(), String.class, double.class, "putDouble", "m_128347_");
    // With no matching setter the write is skipped without error.
    if (method != null) {
      method.invoke(compound, key, value);
    }
  }

  private static void putBoolean(Object compound, String key, boolean value) throws Exception {
    Method method = findTwo(compound.getClass(), String.class, boolean.class, "putBoolean", "m_128379_");
    if (method != null) {
      method.invoke(compound, key, value);
    }
  }

  /**
   * Uses getMethod, so unlike findNoArg only public methods, inherited ones included, are found;
   * names are tried in order and the first hit wins.
   */
  private static Method findOne(Class<?> type, Class<?> p1, String... names) {
    for (String name : names) {
      try {
        Method m = type.getMethod(name, p1);
        m.setAccessible(true);
        return m;
      } catch (Throwable ignored) {
      }
    }
    return null;
  }

  private static Method findTwo(Class<?> type, Class<?> p1, Class<?> p2, String... names) {
    for (String name : names) {
      try {
        Method m = type.getMethod(name, p1, p2);
        m.setAccessible(true);
        return m;
      } catch (Throwable ignored) {
      }
    }
    return null;
  }


  /**
   * Delegates to the gate, which calls back into canHaveBrainBreakBase by reflection.
   */
  public static boolean canHaveBrainBreak(Object sorcerer) {
    return GojoBrainBreakDomainGate.allow(sorcerer);
  }

}
