// Stand-in for the MCreator mod jujutsucraft, not that mod: only what solvenex and the host call, with plain behaviour.
package net.mcreator.jujutsucraft.item;

import net.mcreator.jujutsucraft.procedures.SukunaFingerFoodEatenProcedure;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SukunaFingerItem extends Item {
    public SukunaFingerItem() {
        super(new Item.Properties());
    }

    /** Eating the finger runs its procedure and uses the finger up. */
    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        SukunaFingerFoodEatenProcedure.execute(level, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
        stack.m_41774_(1);
        return stack;
    }
}
