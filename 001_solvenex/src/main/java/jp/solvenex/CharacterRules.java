package jp.solvenex;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Static table from technique value to ability limits, built on first use. Keys are -99, -1, 1 to
 * 48 and 601 to 635. Any other value falls back to the default rule in ruleFor.
 */
public final class CharacterRules {
	private static final Map<Integer, Rule> RULES = new LinkedHashMap<>();
	private static volatile boolean initialized;

	private CharacterRules() {
	}

	/**
	 * Synchronized, and every reader calls it first, so taking the lock also publishes the
	 * finished map to threads that then read RULES outside it. RULES is changed nowhere else.
	 */
	public static synchronized void initialize() {
		if (initialized) return;
		// Clearing drops entries left by an earlier run that threw before initialized was set, so
		// a retry starts from an empty table.
		RULES.clear();
		// Ordinary civilians are represented explicitly as cursed-technique-less.
		put(-99, "非術師", false, false, false, false, false, false, false, Grade.NONE);
		put(-1, "禪院真希", false, false, false, false, false, false, false, Grade.GRADE_4);

		// Columns after the name are rct, domain, simple, cjk (stored as fallingBlossom), domain
		// amplification, open barrier, anti open barrier, then the highest grade. A repeated key
		// replaces the earlier rule but keeps its first place in iteration order.
		put(1, "両面宿儺", true, true, true, false, true, true, true, Grade.SPECIAL);
		put(2, "五条悟", true, true, true, true, false, false, true, Grade.SPECIAL);
		put(3, "狗巻棘", false, false, false, false, false, false, false, Grade.SEMI_GRADE_1);
		put(4, "漏瑚", false, true, false, false, true, false, false, Grade.SPECIAL);
		put(5, "乙骨憂太", true, true, false, false, false, false, true, Grade.SPECIAL);
		put(6, "伏黒恵", false, true, false, false, false, false, false, Grade.SEMI_GRADE_1);
		put(7, "鹿紫雲一", false, false, false, false, false, false, false, Grade.GRADE_1);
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
		put(35, "吉野順平", false, false, false, false, false, false, false, Grade.GRADE_4);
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
		put(48, "Velocity (JJRB)", false, false, false, false, false, false, false, Grade.GRADE_1);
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

		// Set last, so a failure part-way leaves the flag false and the next call rebuilds the
		// table.
		initialized = true;
	}

	/**
	 * Never returns null.
	 */
	public static Rule ruleFor(int techniqueValue) {
		initialize();
		// An unknown value gets a new rule on each call, with every flag false and Grade.NONE, and
		// it is not added to the table. For example, 700 gives "Unknown 700", which allows
		// nothing.
		return RULES.getOrDefault(techniqueValue, new Rule("Unknown " + techniqueValue, false, false, false, false, false, false, false, Grade.NONE));
	}

	public static boolean allows(int techniqueValue, Ability ability) {
		return ruleFor(techniqueValue).allows(ability);
	}

	/**
	 * Map.copyOf returns an unmodifiable copy with unspecified iteration order. Callers can rely
	 * neither on the table order nor on changing rules through it.
	 */
	public static Map<Integer, Rule> snapshot() {
		initialize();
		return Map.copyOf(RULES);
	}

	/**
	 * A later call with the same value replaces the earlier rule.
	 */
	private static void put(int value, String name, boolean rct, boolean domain, boolean simple, boolean cjk, boolean domainAmp, boolean barrier, boolean antiBarrier, Grade maxGrade) {
		RULES.put(value, new Rule(name, rct, domain, simple, cjk, domainAmp, barrier, antiBarrier, maxGrade));
	}

	public record Rule(String name, boolean rct, boolean domain, boolean simple, boolean fallingBlossom, boolean domainAmplification, boolean openBarrierDomain, boolean antiOpenBarrierDomain, Grade maxGrade) {
		/**
		 * Each flag answers one ability, but SPECIAL_GRADE is derived from maxGrade. Any other
		 * ability, null included, is refused.
		 */
		boolean allows(Ability ability) {
			if (ability == Ability.REVERSE_CURSED_TECHNIQUE) return rct;
			if (ability == Ability.DOMAIN_EXPANSION) return domain;
			if (ability == Ability.OPEN_BARRIER_DOMAIN) return openBarrierDomain;
			if (ability == Ability.ANTI_OPEN_BARRIER_DOMAIN) return antiOpenBarrierDomain;
			if (ability == Ability.SIMPLE_DOMAIN) return simple;
			if (ability == Ability.FALLING_BLOSSOM_EMOTION) return fallingBlossom;
			if (ability == Ability.DOMAIN_AMPLIFICATION) return domainAmplification;
			if (ability == Ability.SPECIAL_GRADE) return maxGrade.allows(Grade.SPECIAL);
			return false;
		}

		public boolean specialGrade() {
			return maxGrade.allows(Grade.SPECIAL);
		}
	}
}
