/*
 * Gates the simple-domain key procedure at its head: an entity under profession enforcement needs
 * the ability that matches its stance, and a refusal sends a notice and cancels the procedure.
 */
package jp.solvenex.mixin;

import jp.solvenex.Ability;
import jp.solvenex.ProfessionPolicyBridge;
import jp.solvenex.ReflectionBridge;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.jujutsucraft.procedures.KeySimpleDomainOnKeyPressedProcedure", remap = false, priority = 2000)
public final class SimpleDomainMixin {
    @Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jjcl$block(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // Unenforced entities skip the crouch check, and the procedure runs unchanged.
        if (!ProfessionPolicyBridge.shouldEnforce(entity)) {
            return;
        }

        // Crouching turns the same key into Falling Blossom Emotion, so it is gated by a different
        // ability. The notice names whichever ability was required.
        Ability required = ReflectionBridge.isCrouching(entity)
                ? Ability.FALLING_BLOSSOM_EMOTION
                : Ability.SIMPLE_DOMAIN;

        // Cancelling at HEAD means none of the procedure's own effects apply, so a refused grade-4
        // player gets no Simple Domain effect.
        if (!ProfessionPolicyBridge.isAllowed(entity, required)) {
            ReflectionBridge.notifyBlocked(entity, required);
            ci.cancel();
        }
    }
}
