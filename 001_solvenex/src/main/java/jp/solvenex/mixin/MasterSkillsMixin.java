package jp.solvenex.mixin;

import jp.solvenex.ProfessionPolicyBridge;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.jujutsucraft.procedures.MasterSkillsProcedure", remap = false, priority = 2000)
public final class MasterSkillsMixin {
    /**
     * Only enforced entities are checked, and blockMasterItem decides from the used stack. Unlike
     * the key mixins, no block notice is sent here.
     */
    private static void jjcl$block(LevelAccessor world, double x, double y, double z, Entity entity, ItemStack stack, CallbackInfo ci) {
        if (!ProfessionPolicyBridge.shouldEnforce(entity)) {
            return;
        }

        if (ProfessionPolicyBridge.blockMasterItem(entity, stack)) {
            ci.cancel();
        }
    }
}
