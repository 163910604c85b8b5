package jp.solvenex.mixin;

import jp.solvenex.YujiMegumiBridge;

import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Forwards ServerPlayer hurt calls and their damage source to the bridge.
 */
@Mixin(targets = "net.minecraft.server.level.ServerPlayer", remap = false)
public abstract class MegumiPossessionHitMixin {
    /**
     * Observes only: the return value is never set, so the hurt always proceeds as usual.
     */
    private void jjcl$firstSukunaMelee(DamageSource damageSource, float amount, CallbackInfoReturnable<Boolean> cir) {
        YujiMegumiBridge.onPlayerHurt((Object) this, damageSource);
    }
}
