/*
 * Adds code at the head of SukunaEntity's m_6667_ method, so YujiSukunaDefeatBridge.onDeath
 * receives the entity before that method's own body runs, without cancelling it.
 */
package jp.solvenex.mixin;

import jp.solvenex.YujiSukunaDefeatBridge;

import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.jujutsucraft.entity.SukunaEntity", remap = false)
public abstract class YujiSukunaEffectDeathMixin {
	/**
	 * Passes the dying SukunaEntity to the defeat bridge. The damage source is ignored.
	 */
	@Inject(method = "m_6667_", at = @At("HEAD"), remap = false)
	private void jjcl$yujiSukunaDefeated(DamageSource source, CallbackInfo ci) {
		// Mixin merges this method into SukunaEntity, so at runtime this is that entity, not an
		// instance of this abstract class.
		YujiSukunaDefeatBridge.onDeath(this);
	}
}
