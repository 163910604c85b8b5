// Stand-in for the MCreator mod jujutsucraft, not that mod: only what solvenex and the host call, with plain behaviour.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/** The game's per-tick upkeep (technique costs and the like); none of it is modelled here. */
public class PlayerTickEventProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
    }
}
