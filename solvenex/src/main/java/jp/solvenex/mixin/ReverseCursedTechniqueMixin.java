/*
 * Runs at the head of the RCT key-press procedure and changes nothing for entities the profession
 * policy does not enforce. For enforced entities that canActivateRctKey refuses, it notifies them
 * under REVERSE_CURSED_TECHNIQUE and cancels the procedure.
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
 * Cancels the RCT key press when the entity may not activate it.
 */
@Mixin(targets = "net.mcreator.jujutsucraft.procedures.KeyReverseCursedTechniqueOnKeyPressedProcedure", remap = false, priority = 2000)
public final class ReverseCursedTechniqueMixin {
    @Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jjcl$block(Entity entity, CallbackInfo ci) {
        if (!ProfessionPolicyBridge.shouldEnforce(entity)) {
            return;
        }

        // This uses the dedicated key check rather than isAllowed, while the notice still names
        // the REVERSE_CURSED_TECHNIQUE ability.
        if (!ProfessionPolicyBridge.canActivateRctKey(entity)) {
            ReflectionBridge.notifyBlocked(entity, Ability.REVERSE_CURSED_TECHNIQUE);
            ci.cancel();
        }
    }
}
