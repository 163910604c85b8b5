/*
 * Decides Brain Break eligibility by calling V3CompatPolicyBridge.canHaveBrainBreakBase and, for
 * technique 2 only, ExtraAdvancedRctPolicyBridge.hasAdvancement, both by reflection.
 */
package jp.solvenex;

import java.lang.reflect.Method;

/**
 * Brain Break gate.
 *
 * Requires the base eligibility from V3CompatPolicyBridge; technique 2 additionally needs the
 * mastery domain expansion advancement.
 */
public final class GojoBrainBreakDomainGate {
  private GojoBrainBreakDomainGate() {
  }

  public static boolean allow(Object sorcerer) {
    if (sorcerer == null) {
      return false;
    }
    try {
      Class<?> bridge = Class.forName("jp.solvenex.V3CompatPolicyBridge");
      Method base = bridge.getDeclaredMethod("canHaveBrainBreakBase", Object.class);
      base.setAccessible(true);
      if (!Boolean.TRUE.equals(base.invoke(null, sorcerer))) {
        return false;
      }
      // A sorcerer passing the base check with technique 1 returns true here; any Throwable from
      // lookup or invocation lands in the catch and yields false.
      if (ReflectionBridge.techniqueId(sorcerer) != 2) {
        return true;
      }
      Method hasAdvancement = ExtraAdvancedRctPolicyBridge.class.getDeclaredMethod(
          "hasAdvancement", Object.class, String.class);
      hasAdvancement.setAccessible(true);
      return Boolean.TRUE.equals(hasAdvancement.invoke(null, sorcerer,
          "jujutsucraft:mastery_domain_expansion"));
    } catch (Throwable ignored) {
      return false;
    }
  }
}
