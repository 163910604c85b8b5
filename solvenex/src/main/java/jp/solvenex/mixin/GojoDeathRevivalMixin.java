/*
 * Lets GojoRevivalBridge stop the server player's m_6667_ call. The injection runs at its head,
 * and a true result cancels the call before any of its own code runs.
 */
package jp.solvenex.mixin;

import jp.solvenex.GojoRevivalBridge;

import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.server.level.ServerPlayer", remap = false, priority = 2000)
public abstract class GojoDeathRevivalMixin {
    /**
     * When tryRevive succeeds, the rest of the death handling is cancelled.
     */
    @Inject(method = "m_6667_", at = @At("HEAD"), remap = false, cancellable = true)
    private void jjcl$reviveGojo(DamageSource damageSource, CallbackInfo callback) {
        // tryRevive gets only the player; the damage source is not passed on.
        if (GojoRevivalBridge.tryRevive(this)) {
            callback.cancel();
        }
    }
}
