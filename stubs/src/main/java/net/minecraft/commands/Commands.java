// Stand-in for Minecraft 1.20.1 (SRG names), not the game: only what solvenex calls, with plain behaviour.
package net.minecraft.commands;

import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/** Knows the one command solvenex runs: "gamemode <mode> @s", which needs permission 2. */
public class Commands {
    public int m_230957_(CommandSourceStack source, String command) {
        String[] words = command.trim().split("\\s+");
        if (words.length != 3 || !words[0].equals("gamemode") || !words[2].equals("@s")
                || source.permission() < 2 || !(source.m_81373_() instanceof ServerPlayer player)) {
            return 0;
        }
        try {
            return player.m_143403_(GameType.valueOf(words[1].toUpperCase(Locale.ROOT))) ? 1 : 0;
        } catch (IllegalArgumentException unknownMode) {
            return 0;
        }
    }
}
