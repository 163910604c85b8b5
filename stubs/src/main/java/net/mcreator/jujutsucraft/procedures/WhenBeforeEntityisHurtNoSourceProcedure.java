// Stand-in for the MCreator mod jujutsucraft, not that mod: only what solvenex and the host call, with plain behaviour.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

/** A player hurt in combat learns the reverse cursed technique. */
public class WhenBeforeEntityisHurtNoSourceProcedure {
    public static void execute(LevelAccessor world, DamageSource damagesource, Entity entity) {
        execute(null, world, damagesource, entity);
    }

    private static void execute(Event event, LevelAccessor world, DamageSource damagesource, Entity entity) {
        if (damagesource == null || entity == null) {
            return;
        }
        ProcedureSupport.award(entity, "reverse_cursed_technique_1");
    }
}
