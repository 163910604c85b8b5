/*
 * Brackets JJC's before-hurt procedure with RctLearningSourceBridge.enter at its head and exit at
 * its return. Any advancement check reached on this thread inside the procedure is then judged by
 * this exact damage source. The full descriptor pins the four-argument overload of execute.
 */
package jp.solvenex.mixin;

import jp.solvenex.RctLearningSourceBridge;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Establishes whether the exact damage source currently being processed may
 * teach RCT1/RCT2. Player damage intentionally yields an invalid context.
 */
@Mixin(targets = "net.mcreator.jujutsucraft.procedures.WhenBeforeEntityisHurtNoSourceProcedure", remap = false, priority = 2100)
public abstract class RctLearningDamageSourceMixin {
    @Inject(method = "execute(Lnet/minecraftforge/eventbus/api/Event;Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/damagesource/DamageSource;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), remap = false)
    private static void jjcl$enter(Event event, LevelAccessor world, DamageSource source, Entity entity, CallbackInfo ci) {
        // Pushes this source's verdict onto the thread's stack, where RctLearningAwardMixin's
        // check reads it.
        RctLearningSourceBridge.enter(source);
    }

    @Inject(method = "execute(Lnet/minecraftforge/eventbus/api/Event;Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/damagesource/DamageSource;Lnet/minecraft/world/entity/Entity;)V", at = @At("RETURN"), remap = false)
    private static void jjcl$exit(Event event, LevelAccessor world, DamageSource source, Entity entity, CallbackInfo ci) {
        // Pairs with jjcl$enter: it pops this source's verdict so later advancement checks see the
        // outer context, or none.
        RctLearningSourceBridge.exit();
    }
}
