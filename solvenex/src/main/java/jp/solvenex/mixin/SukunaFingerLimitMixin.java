/*
 * Changes what happens when the mod's Sukuna finger item finishes being used. A head hook can
 * refuse the use outright, and a redirect replaces the single call to the finger-eaten procedure,
 * so Megumi and other eaters get different follow-up handling.
 */
package jp.solvenex.mixin;

import jp.solvenex.FingerScopeBridge;
import jp.solvenex.SafeNbtBridge;
import jp.solvenex.YujiFingerPossessionBridge;
import jp.solvenex.YujiMegumiBridge;

import net.mcreator.jujutsucraft.procedures.SukunaFingerFoodEatenProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.mcreator.jujutsucraft.item.SukunaFingerItem", remap = false)
public abstract class SukunaFingerLimitMixin {
	@Inject(method = "m_5922_", at = @At("HEAD"), remap = false, cancellable = true)
	private void jjcl$limit(ItemStack itemStack, Level level, LivingEntity livingEntity, CallbackInfoReturnable<ItemStack> cir) {
		if (YujiMegumiBridge.blockSukunaFinger(livingEntity)) {
			// Setting a return value cancels the rest of the method and hands back the same stack,
			// so nothing after this point runs.
			cir.setReturnValue(itemStack);
		}
	}

	/**
	 * Because require is 1, the mixin fails to apply if the finger-eaten call is not found,
	 * instead of silently skipping the takeover.
	 */
	@Redirect(
			method = "m_5922_",
			at = @At(
					value = "INVOKE",
					target = "Lnet/mcreator/jujutsucraft/procedures/SukunaFingerFoodEatenProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
					remap = false
			),
			remap = false,
			require = 1
	)
	private void jjcl$megumiFingerTakeover(LevelAccessor accessor, double x, double y, double z, Entity entity) {
		if (!FingerScopeBridge.isMegumi(entity)) {
			SukunaFingerFoodEatenProcedure.execute(accessor, x, y, z, entity);
			// Yuji's possession hook runs after the normal effect, so it sees the state that
			// effect leaves behind.
			YujiFingerPossessionBridge.onYujiFingerEaten(entity);
			return;
		}
		YujiMegumiBridge.onMegumiFingerEaten(entity);
		// A possessed Megumi skips the regular finger effect
		if (SafeNbtBridge.getBoolean(entity.getPersistentData(), "JJCL_MEGUMI_POSSESSED")) {
			return;
		}
		SukunaFingerFoodEatenProcedure.execute(accessor, x, y, z, entity);
	}
}
