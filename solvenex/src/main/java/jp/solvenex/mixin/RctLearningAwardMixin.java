package jp.solvenex.mixin;

import jp.solvenex.RctLearningSourceBridge;

import net.minecraft.advancements.Advancement;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Blocks the Reverse Cursed Technique 1 and 2 advancements when the damage
 * being processed was not produced by a valid JJC combat entity.
 */
@Mixin(targets = "net.minecraft.server.PlayerAdvancements", remap = false, priority = 2100)
public abstract class RctLearningAwardMixin {
    /**
     * Takes effect only while RctLearningDamageSourceMixin has an open context on this thread. A
     * false return means the advancement is not awarded.
     */
    @Inject(method = "m_135988_", at = @At("HEAD"), remap = false, cancellable = true)
    private void jjcl$blockInvalidDamageSource(Advancement advancement, String criterion, CallbackInfoReturnable<Boolean> cir) {
        if (RctLearningSourceBridge.shouldBlock(advancement)) {
            cir.setReturnValue(false);
        }
    }
}
