/*
 * Hooks the start of ServerPlayer's m_6469_ so PossessionDamageBridge can veto a hit on the player
 * before anything else runs; hits it lets through go, with their source, to
 * YujiMegumiBridge.onPlayerHurt.
 */
package jp.solvenex.mixin;

import jp.solvenex.PossessionDamageBridge;
import jp.solvenex.YujiMegumiBridge;

import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.server.level.ServerPlayer", remap = false)
public abstract class MegumiPossessionHitMixin {
    @Inject(method = "m_6469_", at = @At("HEAD"), remap = false, cancellable = true)
    private void jjcl$firstSukunaMelee(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // Returning false cancels the hurt call, and blocked hits never reach the YujiMegumiBridge
        // hook.
        if (PossessionDamageBridge.shouldBlock(this)) {
            cir.setReturnValue(Boolean.FALSE);
            return;
        }
        // The original m_6469_ body still runs after this hook returns.
        YujiMegumiBridge.onPlayerHurt(this, source);
    }
}
