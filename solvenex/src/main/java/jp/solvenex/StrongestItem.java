/*
 * A one-per-stack epic item whose tooltip adds two description keys after the superclass's lines.
 * Using it from either hand sets the player's restriction override flag and then calls
 * PolicyRepairBridge feedback, so the feedback runs after the new value is stored.
 */
package jp.solvenex;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class StrongestItem extends Item {
    public StrongestItem() {
        // The stack limit is 1 and the rarity is EPIC; the constructor takes no arguments so that
        // StrongestItem::new can serve as the registry's supplier.
        super(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237115_("item.solvenex.shijou_saikyou.description_0"));
        tooltip.add(Component.m_237115_("item.solvenex.shijou_saikyou.description_1"));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The superclass result is returned unchanged, and the override is set no matter what that
        // result is.
        InteractionResultHolder result = super.m_7203_(level, player, hand);
        // Sneaking while using turns the override off, otherwise it is turned on
        RestrictionOverrideState.set(player, !player.m_6144_());
        PolicyRepairBridge.feedback(player);
        return result;
    }
}
