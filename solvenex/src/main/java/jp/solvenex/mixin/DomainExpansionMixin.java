/*
 * Runs at the head of the cursed technique start procedure and changes nothing for entities the
 * profession policy does not enforce. For enforced entities whose current selection is a domain,
 * it checks DOMAIN_EXPANSION against the policy. If that is disallowed, it notifies the entity and
 * cancels the whole procedure.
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

/**
 * Cancels StartCursedTechniqueProcedure when the domain is selected but
 * domain expansion is not allowed for the entity.
 */
@Mixin(targets = "net.mcreator.jujutsucraft.procedures.StartCursedTechniqueProcedure", remap = false, priority = 2000)
public final class DomainExpansionMixin {
    @Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jjcl$block(
            LevelAccessor world,
            double x,
            double y,
            double z,
            Entity entity,
            CallbackInfo ci
    ) {
        // Unenforced entities pass through with no notification and no policy lookup.
        if (!ProfessionPolicyBridge.shouldEnforce(entity)) {
            return;
        }

        // The selection check comes first, so the policy is only asked about domain expansion when
        // a domain is actually selected.
        if (ReflectionBridge.isDomainSelection(entity)
                && !ProfessionPolicyBridge.isAllowed(entity, Ability.DOMAIN_EXPANSION)) {
            ReflectionBridge.notifyBlocked(entity, Ability.DOMAIN_EXPANSION);
            ci.cancel();
        }
    }
}
