/*
 * Runs at the head of an award method on PlayerAdvancements. When YujiMegumiBridge or
 * ProfessionPolicyBridge refuses the advancement for the owning player, it returns false so the
 * award body never runs.
 */
package jp.solvenex.mixin;

import jp.solvenex.ProfessionPolicyBridge;
import jp.solvenex.YujiMegumiBridge;

import net.minecraft.advancements.Advancement;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Server-side advancement guard: cancels the award when either bridge
 * disallows the advancement for this player.
 */
@Mixin(targets = "net.minecraft.server.PlayerAdvancements", remap = false, priority = 2000)
public abstract class AdvancementAwardMixin {
    /**
     * The player that owns this advancement set; both bridges are given it.
     */
    @Shadow(remap = false)
    private ServerPlayer f_135968_;

    @Inject(method = "m_135988_", at = @At("HEAD"), remap = false, cancellable = true)
    private void jjcl$block(Advancement advancement, String criterion, CallbackInfoReturnable<Boolean> cir) {
        // Short-circuits, so ProfessionPolicyBridge is not consulted once YujiMegumiBridge has
        // already refused.
        if (YujiMegumiBridge.shouldBlockAdvancement(f_135968_, advancement) || ProfessionPolicyBridge.shouldBlockAdvancement(f_135968_, advancement)) {
            cir.setReturnValue(false);
        }
    }
}
