/*
 * Lets GojoRevivalBridge decide the living entity's m_21262_ check, which takes a DamageSource and
 * returns a boolean. The hook runs at its head for every LivingEntity, not only players.
 */
package jp.solvenex.mixin;

import jp.solvenex.GojoRevivalBridge;

import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.world.entity.LivingEntity", remap = false, priority = 2000)
public abstract class GojoTotemProtectionMixin {
    /**
     * Forces a true result when tryRevive succeeds. Otherwise the original check runs unchanged.
     */
    @Inject(method = "m_21262_", at = @At("HEAD"), remap = false, cancellable = true)
    private void jjcl$gojoTotemProtection(DamageSource damageSource, CallbackInfoReturnable<Boolean> callback) {
        // Setting a return value on a cancellable callback also cancels the rest of the method.
        if (GojoRevivalBridge.tryRevive(this)) {
            callback.setReturnValue(true);
        }
    }
}
