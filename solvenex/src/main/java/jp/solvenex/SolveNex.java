/*
 * Forge mod entry point whose constructor first initializes the character rules and then
 * bootstraps the item registry.
 */
package jp.solvenex;

import net.minecraftforge.fml.common.Mod;

@Mod(SolveNex.MOD_ID)
public final class SolveNex {
    public static final String MOD_ID = "solvenex";

    public SolveNex() {
        CharacterRules.initialize();
        StrongestItemRegistry.bootstrap();
    }
}
