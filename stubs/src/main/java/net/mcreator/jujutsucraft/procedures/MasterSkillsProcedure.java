// Stand-in for the MCreator mod jujutsucraft, not that mod: only what solvenex and the host call, with plain behaviour.
package net.mcreator.jujutsucraft.procedures;

import java.util.Map;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.RegistryObject;

/** Using a master item awards the advancement it teaches and uses the item up. */
public class MasterSkillsProcedure {
    private static final Map<RegistryObject<?>, String> TAUGHT = Map.of(
            JujutsucraftModItems.ITEM_MASTER_REVERSE_CURSED_TECHNIQUE, "reverse_cursed_technique_1",
            JujutsucraftModItems.ITEM_MASTER_DOMAIN_EXPANSION, "mastery_domain_expansion",
            JujutsucraftModItems.ITEM_MASTER_SIMPLE_DOMAIN, "mastery_simple_domain",
            JujutsucraftModItems.ITEM_MASTER_FALLING_BLOSSOM_EMOTION, "mastery_falling_blossom_emotion",
            JujutsucraftModItems.ITEM_MASTER_DOMAIN_AMPLIFICATION, "mastery_domain_amplification",
            JujutsucraftModItems.ITEM_MASTER_PHYSICAL_GIFTED, "completely_physically_gifted",
            JujutsucraftModItems.ITEM_MASTER_SIX_EYES, "advancement_six_eyes");

    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity, ItemStack itemstack) {
        if (entity == null || itemstack == null) {
            return;
        }
        TAUGHT.forEach((item, path) -> {
            if (item.get() == itemstack.m_41720_()) {
                ProcedureSupport.award(entity, path);
                itemstack.m_41774_(1);
            }
        });
    }
}
