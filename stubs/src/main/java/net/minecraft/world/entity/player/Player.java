// Stand-in for Minecraft 1.20.1 (SRG names), not the game: only what solvenex calls, with plain behaviour.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    /** Every message shown to the player, oldest first. */
    public final List<Component> messages = new ArrayList<>();

    public Player(Level level) {
        super(null, level);
    }

    public void m_5661_(Component message, boolean actionBar) {
        messages.add(message);
    }
}
