// Stand-in for the MCreator mod jujutsucraft, not that mod: only what solvenex and the host call, with plain behaviour.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

/** Turns the entity into a cursed spirit. */
public class ProfessionCursedSpiritProcedure {
    public static void execute(Entity entity) {
        if (entity != null) {
            entity.getPersistentData().m_128379_("CursedSpirit", true);
        }
    }
}
