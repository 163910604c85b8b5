/*
 * Hooks the head of a method on the mod's Sukuna entity that takes a damage source, and hands that
 * entity to the Yuji/Megumi bridge's possession-death handler before the original body runs.
 */
package jp.solvenex.mixin;

import jp.solvenex.YujiMegumiBridge;

import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.jujutsucraft.entity.SukunaEntity", remap = false)
public abstract class YujiPossessionSukunaDeathMixin {
	@Inject(method = "m_6667_", at = @At("HEAD"), remap = false)
	private void jjcl$releaseOwnerOnDeath(DamageSource source, CallbackInfo ci) {
		YujiMegumiBridge.onPossessionSukunaDeath(this);
	}
}
