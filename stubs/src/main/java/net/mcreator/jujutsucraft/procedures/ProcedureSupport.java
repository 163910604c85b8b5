// Stand-in for the MCreator mod jujutsucraft, not that mod: only what solvenex and the host call, with plain behaviour.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.RegistryObject;

/** What the procedures below share: the player's variables, effects and awards. */
final class ProcedureSupport {
    private ProcedureSupport() {
    }

    static JujutsucraftModVariables.PlayerVariables vars(Entity entity) {
        return entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new JujutsucraftModVariables.PlayerVariables());
    }

    static void giveEffect(Entity entity, RegistryObject<MobEffect> effect) {
        if (entity instanceof LivingEntity living) {
            living.m_7292_(new MobEffectInstance(effect.get(), 200, 0));
        }
    }

    /** Awards every criterion of the jujutsucraft advancement through the player's tracker. */
    static void award(Entity entity, String path) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        Advancement advancement = player.m_20194_().m_129889_().m_136041_(new ResourceLocation("jujutsucraft:" + path));
        for (String criterion : player.m_8960_().m_135996_(advancement).m_8219_()) {
            player.m_8960_().m_135988_(advancement, criterion);
        }
    }
}
