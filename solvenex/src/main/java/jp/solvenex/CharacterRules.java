/*
 * Holds a fixed table from integer ids to Rule records, each with seven ability flags and a Grade,
 * and answers whether an id may use a given Ability. The table is filled once by initialize, which
 * ruleFor and snapshot call first, so callers need no setup order; allows, ruleFor and snapshot
 * all read the same map after that. Ids without an entry get a fresh Rule with every flag false
 * and Grade.NONE, so unknown ids are refused every ability tied to a flag. Rule.allows maps each
 * Ability to one flag, or to the grade for SPECIAL_GRADE.
 */
package jp.solvenex;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CharacterRules {
  /**
   * Insertion-ordered map filled by initialize through put; its iteration order follows the put
   * calls: negative ids first, then 1 to 48, then 601 to 635.
   */
  private static final Map<Integer, Rule> RULES = new LinkedHashMap<>();
  /**
   * Set only after the whole table is filled, so a fill that throws partway leaves it false and
   * the next initialize call clears and refills from the start.
   */
  private static volatile boolean initialized;

  private CharacterRules() {
  }

  /**
   * Synchronized so concurrent first callers fill the map once; later calls take the lock, see the
   * flag and return at once, so a second call never clears or rebuilds the table.
   */
  public static synchronized void initialize() {
    if (initialized) {
      return;
    }
    // Starts from an empty map so the puts below define the whole table, even after an earlier
    // fill that stopped partway.
    RULES.clear();
    // Flags: RCT / domain / simple / falling-blossom / DA / open-barrier domain /
    // anti-open-barrier domain, then the maximum registered grade.
    put(-99, "非術師", false, false, false, false, false, false, false, Grade.NONE);
    put(-1, "禪院真希", false, false, false, false, false, false, false, Grade.GRADE_4);
    // Worked example: for id 1 rct, domain and simple are true, fallingBlossom is false, and
    // domainAmplification, openBarrierDomain and antiOpenBarrierDomain are true, so allows(1,
    // Ability.FALLING_BLOSSOM_EMOTION) is false and allows(1, Ability.OPEN_BARRIER_DOMAIN) is
    // true.
    put(1, "両面宿儺", true, true, true, false, true, true, true, Grade.SPECIAL);
    // Differs from id 1 by having fallingBlossom true and domainAmplification and
    // openBarrierDomain false, so allows(2, Ability.DOMAIN_AMPLIFICATION) is false.
    put(2, "五条悟", true, true, true, true, false, false, true, Grade.SPECIAL);
    put(3, "狗巻棘", false, false, false, false, false, false, false, Grade.SEMI_GRADE_1);
    put(4, "漏瑚", false, true, false, false, true, false, false, Grade.SPECIAL);
    put(5, "乙骨憂太", true, true, false, false, false, false, true, Grade.SPECIAL);
    put(6, "伏黒恵", false, true, false, false, false, false, false, Grade.SEMI_GRADE_1);
    put(7, "鹿紫雲一", false, false, true, false, false, false, false, Grade.GRADE_1);
    put(8, "陀艮", false, true, false, false, false, false, false, Grade.SPECIAL);
    put(9, "九十九由基", true, true, true, false, false, false, false, Grade.SPECIAL);
    put(10, "脹相", true, false, true, false, false, false, false, Grade.GRADE_1);
    put(11, "冥冥", false, false, false, false, false, false, false, Grade.GRADE_1);
    put(12, "石流龍", false, true, false, false, false, false, false, Grade.GRADE_1);
    put(13, "七海建人", false, false, false, false, false, false, false, Grade.GRADE_1);
    put(14, "花御", false, true, false, false, true, false, false, Grade.SPECIAL);
    put(15, "真人", false, true, false, false, false, false, false, Grade.SPECIAL);
    put(16, "魔虚羅", false, false, false, false, false, false, false, Grade.SPECIAL);
    put(17, "髙羽史彦", false, false, false, false, false, false, false, Grade.GRADE_1);
    put(18, "夏油傑", false, false, false, false, false, false, false, Grade.SPECIAL);
    put(19, "禪院直哉", false, true, false, false, false, false, false, Grade.GRADE_1);
    put(20, "東堂葵", false, false, true, false, false, false, false, Grade.GRADE_1);
    put(21, "虎杖悠仁", true, true, true, false, false, false, false, Grade.SEMI_GRADE_1);
    put(22, "禪院甚壱", false, false, false, false, false, false, false, Grade.GRADE_1);
    put(23, "黒沐死", false, false, false, false, false, false, false, Grade.SPECIAL);
    put(24, "裏梅", true, false, false, false, false, false, false, Grade.GRADE_1);
    put(25, "疱瘡婆", false, true, false, false, false, false, false, Grade.SPECIAL);
    put(26, "禪院扇", false, false, false, true, false, false, false, Grade.GRADE_1);
    put(27, "日車寛見", true, true, false, false, true, false, false, Grade.GRADE_1);
    put(28, "天使", false, false, false, false, false, false, false, Grade.GRADE_1);
    put(29, "秤金次", false, true, false, false, false, false, false, Grade.GRADE_1);
    put(30, "ミゲル", false, false, false, false, false, false, false, Grade.GRADE_1);
    put(31, "日下部篤也", false, false, true, false, false, false, false, Grade.GRADE_1);
    put(32, "長寿郎", false, false, false, false, false, false, false, Grade.GRADE_1);
    put(33, "夜蛾正道", false, false, false, false, false, false, false, Grade.GRADE_1);
    put(34, "釘崎野薔薇", false, false, false, false, false, false, false, Grade.GRADE_3);
    put(35, "吉野順平", false, false, false, false, false, false, false, Grade.GRADE_2);
    put(36, "西宮桃", false, false, false, false, false, false, false, Grade.GRADE_2);
    put(37, "ドルゥヴ・ラクダワラ", false, false, false, false, false, false, false, Grade.GRADE_1);
    put(38, "烏鷺亨子", false, true, false, false, false, false, false, Grade.GRADE_1);
    put(39, "万", false, true, false, false, false, false, false, Grade.GRADE_1);
    put(40, "猪野琢真", false, false, true, false, false, false, false, Grade.GRADE_2);
    put(41, "虎杖香織", false, false, false, false, false, false, false, Grade.GRADE_1);
    put(42, "格闘", false, false, false, false, false, false, false, Grade.GRADE_1);
    put(43, "朧絶", false, false, false, false, false, false, false, Grade.SPECIAL);
    put(44, "レジィ・スター", false, false, false, false, false, false, false, Grade.GRADE_1);
    put(45, "黄櫨折", true, false, false, false, false, false, false, Grade.GRADE_1);
    put(46, "禪院蘭太", false, false, false, false, false, false, false, Grade.SEMI_GRADE_1);
    put(47, "蘭太・結晶", false, false, false, false, false, false, false, Grade.SEMI_GRADE_1);
    put(48, "Velocity (JJRB)", true, true, false, false, false, false, false, Grade.SPECIAL);

    // Second id block starting at 601; ids from 49 to 600 have no entry and fall to the unknown
    // default.
    put(601, "術式なし (JJCV)", false, false, false, false, false, false, false, Grade.GRADE_1);
    put(602, "盲目", false, true, false, false, false, false, false, Grade.GRADE_1);
    put(603, "化身玉藻前", false, false, false, false, false, false, false, Grade.SPECIAL);
    put(604, "森", false, false, false, false, false, false, false, Grade.GRADE_1);
    put(605, "蟲", false, false, false, false, false, false, false, Grade.SPECIAL);
    put(606, "ゾんば", false, false, false, false, false, false, false, Grade.SEMI_GRADE_1);
    put(607, "歓喜天", false, false, false, false, false, false, false, Grade.SPECIAL);
    put(608, "口裂け女", false, false, true, false, false, false, false, Grade.GRADE_1);
    put(609, "バイエル", false, false, false, false, false, false, false, Grade.GRADE_2);
    put(610, "紙袋術師", false, false, false, false, false, false, false, Grade.GRADE_2);
    put(611, "憂憂", false, false, true, false, false, false, false, Grade.GRADE_2);
    put(612, "壊相・血塗", false, false, false, false, false, false, false, Grade.SPECIAL);
    put(613, "土竜叩き", false, true, false, false, false, false, false, Grade.GRADE_1);
    put(614, "さらし首", false, false, false, false, false, false, false, Grade.GRADE_1);
    put(615, "楽巌寺嘉伸", false, false, false, false, false, false, false, Grade.GRADE_1);
    put(616, "庵歌姫", false, false, false, false, false, false, false, Grade.SEMI_GRADE_1);
    put(617, "黄櫨折 (JJCV)", true, false, false, false, false, false, false, Grade.GRADE_1);
    put(618, "晶鉱石", false, false, false, false, false, false, false, Grade.SEMI_GRADE_1);
    put(619, "乙骨真剣", false, false, false, false, false, false, false, Grade.GRADE_1);
    put(620, "結木海斗", false, false, false, false, false, false, false, Grade.GRADE_2);
    put(621, "竜胆サキ", false, false, false, false, false, false, false, Grade.GRADE_3);
    put(622, "甘井凛", false, false, false, false, false, false, false, Grade.GRADE_3);
    put(623, "鎧武者", false, false, false, false, false, false, false, Grade.SPECIAL);
    put(624, "悪路王大嶽", false, false, false, false, false, false, false, Grade.SPECIAL);
    put(625, "花子さん", false, false, false, false, false, false, false, Grade.SPECIAL);
    put(626, "鼠", false, false, false, false, false, false, false, Grade.SPECIAL);
    put(627, "落書き", false, false, false, false, false, false, false, Grade.SEMI_GRADE_1);
    put(628, "枷場美々子", false, false, false, false, false, false, false, Grade.GRADE_2);
    put(629, "枷場菜々子", false, false, false, false, false, false, false, Grade.GRADE_2);
    put(630, "ダブラ・カラバ", true, true, false, false, false, false, false, Grade.SPECIAL);
    put(631, "土蜘蛛", false, false, false, false, false, false, false, Grade.SPECIAL);
    put(632, "懐古", false, false, false, false, false, false, false, Grade.SPECIAL);
    put(633, "カゲロウ", false, false, false, false, false, false, false, Grade.GRADE_1);
    put(634, "重面春太", false, false, false, false, false, false, false, Grade.GRADE_2);
    put(635, "斬り裂き", false, false, false, false, false, false, false, Grade.GRADE_1);

    initialized = true;
  }

  /**
   * getOrDefault builds the fallback Rule on every call, even for known ids, and never stores it,
   * so snapshot never shows unknown ids. Example: ruleFor(99) returns a Rule named "Unknown 99"
   * with all flags false and Grade.NONE.
   */
  public static Rule ruleFor(int id) {
    initialize();
    return RULES.getOrDefault(id,
        new Rule("Unknown " + id, false, false, false, false, false, false, false, Grade.NONE));
  }

  /**
   * Public route to Rule.allows, which is package-private; an unknown id is answered by the
   * all-false fallback.
   */
  public static boolean allows(int id, Ability ability) {
    return ruleFor(id).allows(ability);
  }

  /**
   * Map.copyOf yields an unmodifiable copy, so callers cannot change the table through it; its
   * iteration order is unspecified, so the put order of the live map is not kept.
   */
  public static Map<Integer, Rule> snapshot() {
    initialize();
    return Map.copyOf(RULES);
  }

  /**
   * Argument order matches the record components; a second put with an existing id replaces the
   * earlier Rule while keeping its first position in the LinkedHashMap.
   */
  private static void put(int id, String name, boolean rct, boolean domain, boolean simple,
      boolean fallingBlossom, boolean domainAmplification, boolean openBarrierDomain,
      boolean antiOpenBarrierDomain, Grade maxGrade) {
    RULES.put(id, new Rule(name, rct, domain, simple, fallingBlossom, domainAmplification,
        openBarrierDomain, antiOpenBarrierDomain, maxGrade));
  }

  /**
   * One table row; equals and hashCode cover all nine components, as for any record.
   */
  public record Rule(
      String name,
      boolean rct,
      boolean domain,
      boolean simple,
      boolean fallingBlossom,
      boolean domainAmplification,
      boolean openBarrierDomain,
      boolean antiOpenBarrierDomain,
      Grade maxGrade) {
    /**
     * Tests the Ability one case at a time and returns the matching flag; SPECIAL_GRADE is
     * answered from maxGrade rather than a flag, and any Ability not listed returns false.
     */
    boolean allows(Ability ability) {
      if (ability == Ability.REVERSE_CURSED_TECHNIQUE) {
        return rct;
      }
      if (ability == Ability.DOMAIN_EXPANSION) {
        return domain;
      }
      if (ability == Ability.OPEN_BARRIER_DOMAIN) {
        return openBarrierDomain;
      }
      if (ability == Ability.ANTI_OPEN_BARRIER_DOMAIN) {
        return antiOpenBarrierDomain;
      }
      if (ability == Ability.SIMPLE_DOMAIN) {
        return simple;
      }
      if (ability == Ability.FALLING_BLOSSOM_EMOTION) {
        return fallingBlossom;
      }
      if (ability == Ability.DOMAIN_AMPLIFICATION) {
        return domainAmplification;
      }
      if (ability == Ability.SPECIAL_GRADE) {
        return maxGrade.allows(Grade.SPECIAL);
      }
      return false;
    }

    /**
     * Same grade check as the SPECIAL_GRADE case of allows, exposed publicly.
     */
    public boolean specialGrade() {
      return maxGrade.allows(Grade.SPECIAL);
    }
  }
}
