/*
 * Ranks sorcerer grades by level from NONE (0) to SPECIAL (7), each with a display label, compares
 * them and parses them from text.
 */
package jp.solvenex;

import java.util.Locale;

public enum Grade {
    NONE(0, "階級なし"),
    GRADE_4(1, "4級"),
    GRADE_3(2, "3級"),
    SEMI_GRADE_2(3, "準2級"),
    GRADE_2(4, "2級"),
    SEMI_GRADE_1(5, "準1級"),
    GRADE_1(6, "1級"),
    SPECIAL(7, "特級");

    private final int level;
    private final String displayName;

    Grade(int level, String displayName) {
        this.level = level;
        this.displayName = displayName;
    }

    /**
     * True when other ranks at or below this grade, e.g. GRADE_1 (6) allows SEMI_GRADE_2 (3) but
     * not SPECIAL (7); null is never allowed.
     */
    public boolean allows(Grade other) {
        return other != null && other.level <= this.level;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Matches constant names after trimming and upper-casing, so " grade_1 " gives GRADE_1; null,
     * blank or unknown text yields fallback.
     */
    public static Grade parse(String value, Grade fallback) {
        if (value == null || value.isBlank()) {
            return fallback;
        }
        try {
            return Grade.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }
}
