/*
 * Calls YujiMegumiBridge.onPossessionSukunaDeath with the dying entity itself, at the head of a
 * method on SukunaFushiguroEntity that takes a DamageSource. It never cancels, so the original
 * method still runs afterwards.
 */
package jp.solvenex.mixin;

import jp.solvenex.YujiMegumiBridge;

import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Observes the death of JJC's possessed Sukuna entity.
 */
@Mixin(targets = "net.mcreator.jujutsucraft.entity.SukunaFushiguroEntity", remap = false)
public abstract class PossessionSukunaDeathMixin {
    @Inject(method = "m_6667_", at = @At("HEAD"), remap = false)
    private void jjcl$releaseOwnerOnDeath(DamageSource damageSource, CallbackInfo ci) {
        YujiMegumiBridge.onPossessionSukunaDeath(this);
    }
}
