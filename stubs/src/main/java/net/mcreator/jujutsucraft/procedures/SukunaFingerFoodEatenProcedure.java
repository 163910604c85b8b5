// Stand-in for the MCreator mod jujutsucraft, not that mod: only what solvenex and the host call, with plain behaviour.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

/** The eaten finger joins the ones the body holds, and Sukuna's flag is set. */
public class SukunaFingerFoodEatenProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null) {
            return;
        }
        JujutsucraftModVariables.PlayerVariables vars = ProcedureSupport.vars(entity);
        if (vars.BodyItem.m_41720_() == JujutsucraftModItems.SUKUNA_FINGER.get()) {
            vars.BodyItem.m_41764_(vars.BodyItem.m_41613_() + 1);
        } else {
            vars.BodyItem = new ItemStack(JujutsucraftModItems.SUKUNA_FINGER.get());
        }
        vars.flag_sukuna = true;
        vars.syncPlayerVariables(entity);
    }
}
