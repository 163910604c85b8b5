/*
 * Gates the domain amplification key-press procedure through ProfessionPolicyBridge. The handler
 * is injected at the head of execute, so a cancel there stops the procedure before any of its own
 * code runs.
 */
package jp.solvenex.mixin;

import jp.solvenex.Ability;
import jp.solvenex.ProfessionPolicyBridge;
import jp.solvenex.ReflectionBridge;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Priority 2000 sets this mixin's order among other mixins that target the same procedure.
 */
@Mixin(targets = "net.mcreator.jujutsucraft.procedures.KeyDomainAmplificationOnKeyPressedProcedure", remap = false, priority = 2000)
public final class DomainAmplificationMixin {
    /**
     * Entities outside enforcement pass untouched. A denied entity is notified first, then the
     * key-press procedure is cancelled.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jjcl$block(Entity entity, CallbackInfo ci) {
        if (!ProfessionPolicyBridge.shouldEnforce(entity)) {
            return;
        }

        // Ability DOMAIN_AMPLIFICATION is the only ability checked here.
        if (!ProfessionPolicyBridge.isAllowed(entity, Ability.DOMAIN_AMPLIFICATION)) {
            ReflectionBridge.notifyBlocked(entity, Ability.DOMAIN_AMPLIFICATION);
            ci.cancel();
        }
    }
}
