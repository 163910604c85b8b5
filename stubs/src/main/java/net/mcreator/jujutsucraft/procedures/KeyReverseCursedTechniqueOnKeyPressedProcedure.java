// Stand-in for the MCreator mod jujutsucraft, not that mod: only what solvenex and the host call, with plain behaviour.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.entity.Entity;

public class KeyReverseCursedTechniqueOnKeyPressedProcedure {
    public static void execute(Entity entity) {
        if (entity != null) {
            ProcedureSupport.giveEffect(entity, JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE);
        }
    }
}
