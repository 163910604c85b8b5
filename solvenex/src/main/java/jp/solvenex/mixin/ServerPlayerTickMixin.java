package jp.solvenex.mixin;

import jp.solvenex.GojoPossessionBridge;
import jp.solvenex.PossessionDamageBridge;
import jp.solvenex.ProfessionPolicyBridge;
import jp.solvenex.SixEyesFixBridge;
import jp.solvenex.SixEyesStateCompat;
import jp.solvenex.YujiMegumiBridge;
import jp.solvenex.YujiSukunaEffectBridge;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.server.level.ServerPlayer", remap = false, priority = 2000)
public abstract class ServerPlayerTickMixin {
	/**
	 * At runtime this is the ServerPlayer, and each bridge receives it. All seven bridges run on
	 * every call, in this fixed order.
	 */
	@Inject(method = "m_8119_", at = @At("HEAD"), remap = false)
	private void jjcl$enforce(CallbackInfo ci) {
		PossessionDamageBridge.tick(this);
		SixEyesFixBridge.ensure(this);
		ProfessionPolicyBridge.serverPlayerTick(this);
		YujiMegumiBridge.tick(this);
		SixEyesStateCompat.ensure(this);
		GojoPossessionBridge.tick(this);
		YujiSukunaEffectBridge.tick(this);
	}
}
