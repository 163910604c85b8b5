package jp.solvenex;

import net.minecraftforge.fml.common.Mod;

@Mod(SolveNex.MOD_ID)
public final class SolveNex {
    public static final String MOD_ID = "solvenex";

    /**
     * The rules are initialized when the mod instance is constructed.
     */
    public SolveNex() {
        CharacterRules.initialize();
    }
}
