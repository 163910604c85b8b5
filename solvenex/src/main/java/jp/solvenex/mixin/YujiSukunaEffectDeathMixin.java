package jp.solvenex.mixin;

import jp.solvenex.YujiSukunaDefeatBridge;

import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.jujutsucraft.entity.SukunaEntity", remap = false)
public abstract class YujiSukunaEffectDeathMixin {
	/**
	 * Passes the dying SukunaEntity to the defeat bridge. The damage source is ignored.
	 */
	private void jjcl$yujiSukunaDefeated(DamageSource source, CallbackInfo ci) {
		YujiSukunaDefeatBridge.onDeath(this);
	}
}
