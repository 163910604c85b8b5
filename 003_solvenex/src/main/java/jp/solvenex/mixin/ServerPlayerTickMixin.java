package jp.solvenex.mixin;

import jp.solvenex.PossessionDamageBridge;
import jp.solvenex.ProfessionPolicyBridge;
import jp.solvenex.SixEyesFixBridge;
import jp.solvenex.YujiMegumiBridge;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.server.level.ServerPlayer", remap = false, priority = 2000)
public abstract class ServerPlayerTickMixin {
    private void jjcl$enforce(CallbackInfo ci) {
        // Runs once per player tick. This is the only place shown where grace counts go down, so a
        // count expires only while the player is ticking.
        PossessionDamageBridge.tick(this);
        SixEyesFixBridge.ensure(this);
        ProfessionPolicyBridge.serverPlayerTick(this);
        YujiMegumiBridge.tick(this);
    }
}
