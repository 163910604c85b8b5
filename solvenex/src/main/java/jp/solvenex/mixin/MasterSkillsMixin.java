/*
 * Runs before the mod's master skills procedure and decides whether it runs at all: a successful
 * Gojo possession activation takes over the call, and otherwise profession policy may block the
 * item. Cancelling skips the whole original procedure.
 */
package jp.solvenex.mixin;

import jp.solvenex.GojoPossessionBridge;
import jp.solvenex.ProfessionPolicyBridge;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.jujutsucraft.procedures.MasterSkillsProcedure", remap = false, priority = 2000)
public final class MasterSkillsMixin {
	@Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
	private static void jjcl$block(LevelAccessor accessor, double x, double y, double z, Entity entity, ItemStack itemStack, CallbackInfo ci) {
		if (GojoPossessionBridge.tryActivate(entity, itemStack)) {
			ci.cancel();
			return;
		}
		// Entities outside enforcement fall through to the original procedure unchanged.
		if (!ProfessionPolicyBridge.shouldEnforce(entity)) {
			return;
		}
		if (ProfessionPolicyBridge.blockMasterItem(entity, itemStack)) {
			ci.cancel();
		}
	}
}
