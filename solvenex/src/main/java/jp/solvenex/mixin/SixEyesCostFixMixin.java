/*
 * Calls SixEyesFixBridge.ensure on the ticking entity at the head of JJC's player tick procedure,
 * on every run, without cancelling it.
 */
package jp.solvenex.mixin;

import jp.solvenex.SixEyesFixBridge;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs the shared Six Eyes repair before JJC's PlayerTickEventProcedure.
 */
@Mixin(targets = "net.mcreator.jujutsucraft.procedures.PlayerTickEventProcedure", remap = false, priority = 2100)
public final class SixEyesCostFixMixin {
    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void jjcl$restoreBeforeCost(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // At HEAD, the rest of the procedure runs only after ensure has finished with the entity.
        SixEyesFixBridge.ensure(entity);
    }
}
