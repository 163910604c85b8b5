/*
 * Fixed set of abilities, each constant holding a display label set once at construction.
 */
package jp.solvenex;

public enum Ability {
    REVERSE_CURSED_TECHNIQUE("反転術式"),
    DOMAIN_EXPANSION("領域展開"),
    OPEN_BARRIER_DOMAIN("閉じない領域展開"),
    ANTI_OPEN_BARRIER_DOMAIN("閉じない領域の対策"),
    SIMPLE_DOMAIN("簡易領域"),
    FALLING_BLOSSOM_EMOTION("落花の情"),
    DOMAIN_AMPLIFICATION("領域展延"),
    SPECIAL_GRADE("特級進捗");

    private final String displayName;

    Ability(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns the constructor's label, which differs from name(), the constant identifier.
     */
    public String displayName() {
        return displayName;
    }
}
