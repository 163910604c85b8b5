/*
 * Edits CharacterRules' private static RULES map so that technique ids 2 and 5 have the open
 * barrier domain flag enabled; any reflection failure leaves the map unchanged.
 */
package jp.solvenex;

import java.lang.reflect.Field;
import java.util.Map;

public final class OpenBarrierFixBridge {
  private OpenBarrierFixBridge() {}

  public static void patchRules() {
    try {
      Field field = CharacterRules.class.getDeclaredField("RULES");
      field.setAccessible(true);
      @SuppressWarnings("unchecked")
      Map<Integer, CharacterRules.Rule> rules = (Map<Integer, CharacterRules.Rule>) field.get(null);
      enableOpenBarrier(rules, 2);
      enableOpenBarrier(rules, 5);
    } catch (Throwable ignored) {
    }
  }

  /**
   * Replaces the entry with a new Rule that copies every component except the seventh, which is
   * set to true; missing or already enabled entries are left as they are.
   */
  private static void enableOpenBarrier(Map<Integer, CharacterRules.Rule> rules, int technique) {
    CharacterRules.Rule rule = rules.get(technique);
    if (rule == null || rule.openBarrierDomain()) return;
    rules.put(technique, new CharacterRules.Rule(
        rule.name(), rule.rct(), rule.domain(), rule.simple(), rule.fallingBlossom(),
        rule.domainAmplification(), true, rule.antiOpenBarrierDomain(), rule.maxGrade()));
  }
}
