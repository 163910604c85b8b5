/*
 * Runs at the head of a method on the Death Painting item. When
 * YujiMegumiBridge.blockDeathPainting refuses the user, it ends the method at once, so the item's
 * own logic is skipped.
 */
package jp.solvenex.mixin;

import jp.solvenex.YujiMegumiBridge;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Cancels Death Painting use when the bridge disallows it, returning the stack unchanged.
 */
@Mixin(targets = "net.mcreator.jujutsucraft.item.DeathPaintingItem", remap = false)
public abstract class DeathPaintingLimitMixin {
    @Inject(method = "m_5922_", at = @At("HEAD"), remap = false, cancellable = true)
    private void jjcl$limit(ItemStack stack, Level level, LivingEntity livingEntity, CallbackInfoReturnable<ItemStack> cir) {
        if (YujiMegumiBridge.blockDeathPainting(livingEntity)) {
            // Setting the return value cancels the original body, so the incoming stack goes back
            // as the result and nothing the body would do to it happens.
            cir.setReturnValue(stack);
        }
    }
}
