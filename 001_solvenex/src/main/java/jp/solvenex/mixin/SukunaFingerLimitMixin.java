package jp.solvenex.mixin;

import jp.solvenex.FingerScopeBridge;
import jp.solvenex.SafeNbtBridge;
import jp.solvenex.YujiMegumiBridge;

import net.mcreator.jujutsucraft.procedures.SukunaFingerFoodEatenProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The target is named by string with remap off, so the class name and m_5922_ must match the
 * runtime names exactly.
 */
@Mixin(targets = "net.mcreator.jujutsucraft.item.SukunaFingerItem", remap = false)
public abstract class SukunaFingerLimitMixin {

	private void jjcl$limit(ItemStack stack, Level level, LivingEntity entity, CallbackInfoReturnable<ItemStack> returnable) {
		if (YujiMegumiBridge.blockSukunaFinger(entity))
			returnable.setReturnValue(stack);
	}

	// Megumi gets the bridge's finger handling; the original effect is skipped once he is possessed.
	@Redirect(method = "m_5922_", at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/SukunaFingerFoodEatenProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", remap = false), remap = false, require = 1)
	private void jjcl$megumiFingerTakeover(LevelAccessor accessor, double x, double y, double z, Entity entity) {
		// Every other eater goes straight to the original procedure with unchanged arguments, as
		// if there were no redirect.
		if (!FingerScopeBridge.isMegumi(entity)) {
			SukunaFingerFoodEatenProcedure.execute(accessor, x, y, z, entity);
			return;
		}
		// The flag is read only after the bridge call, so a possession state set while handling
		// this very finger already skips the original effect.
		YujiMegumiBridge.onMegumiFingerEaten(entity);
		if (SafeNbtBridge.getBoolean(entity.getPersistentData(), "JJCL_MEGUMI_POSSESSED"))
			return;
		SukunaFingerFoodEatenProcedure.execute(accessor, x, y, z, entity);
	}
}
