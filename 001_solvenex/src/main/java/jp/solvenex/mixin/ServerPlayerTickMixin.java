package jp.solvenex.mixin;

import jp.solvenex.ProfessionPolicyBridge;
import jp.solvenex.SixEyesFixBridge;
import jp.solvenex.YujiMegumiBridge;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.server.level.ServerPlayer", remap = false, priority = 2000)
public abstract class ServerPlayerTickMixin {
    /**
     * Order per tick: the Six Eyes repair first, then the profession policy, then the Yuji/Megumi
     * state.
     */
    private void jjcl$enforce(CallbackInfo ci) {
        SixEyesFixBridge.ensure(this);
        ProfessionPolicyBridge.serverPlayerTick(this);
        YujiMegumiBridge.tick(this);
    }
}
