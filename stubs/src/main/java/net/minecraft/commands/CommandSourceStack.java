// Stand-in for Minecraft 1.20.1 (SRG names), not the game: only what solvenex calls, with plain behaviour.
package net.minecraft.commands;

import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final Entity entity;
    private final int permission;

    public CommandSourceStack(Entity entity, int permission) {
        this.entity = entity;
        this.permission = permission;
    }

    public CommandSourceStack m_81324_(int permission) {
        return new CommandSourceStack(entity, permission);
    }

    public Entity m_81373_() {
        return entity;
    }

    public int permission() {
        return permission;
    }
}
