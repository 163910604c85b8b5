/*
 * Each helper resolves its RegistryObject with get() on every call, so the effect registry has to
 * be filled before a test uses it. Player messages are read straight from the player's messages
 * list.
 */
package jp.solvenex;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.RegistryObject;

/** Small steps the tests share: ticking a player, effects, the last message. */
final class Play {
    private Play() {
    }

    /**
     * If times is zero or negative, m_8119_ is never called. The tests treat each call as one tick
     * when they count toward a cadence.
     */
    static void tick(ServerPlayer player, int times) {
        for (int i = 0; i < times; i++) {
            player.m_8119_();
        }
    }

    static boolean has(ServerPlayer player, RegistryObject<MobEffect> effect) {
        return player.m_21023_(effect.get());
    }

    static void give(ServerPlayer player, RegistryObject<MobEffect> effect) {
        // The effect lasts 1000 ticks at amplifier 0. That outlasts the 40-call passes the tests
        // run, so only the rules under test can remove it.
        player.m_7292_(new MobEffectInstance(effect.get(), 1000, 0));
    }

    static String lastMessage(Player player) {
        // Returns null when no message has arrived. Otherwise it returns the string of the newest
        // entry only, so earlier messages are never compared.
        return player.messages.isEmpty() ? null : player.messages.get(player.messages.size() - 1).getString();
    }
}
