// Stand-in for the MCreator mod jujutsucraft, not that mod: only what solvenex and the host call, with plain behaviour.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/** Standing: simple domain; crouching: falling blossom emotion. */
public class KeySimpleDomainOnKeyPressedProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity != null) {
            ProcedureSupport.giveEffect(entity, entity.m_6144_()
                    ? JujutsucraftModMobEffects.FALLING_BLOSSOM_EMOTION
                    : JujutsucraftModMobEffects.SIMPLE_DOMAIN);
        }
    }
}
