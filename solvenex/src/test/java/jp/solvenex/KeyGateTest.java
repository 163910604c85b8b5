package jp.solvenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.KeyDomainAmplificationOnKeyPressedProcedure;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.Host;

class KeyGateTest {
    @Test
    void domainAmplificationKeyFollowsTheRule() {
        ServerPlayer sukuna = Host.join(1, "mastery_domain_expansion");
        KeyDomainAmplificationOnKeyPressedProcedure.execute(sukuna);
        assertTrue(sukuna.m_21023_(JujutsucraftModMobEffects.DOMAIN_AMPLIFICATION.get()));

        ServerPlayer gojo = Host.join(2, "mastery_domain_expansion");
        KeyDomainAmplificationOnKeyPressedProcedure.execute(gojo);
        assertFalse(gojo.m_21023_(JujutsucraftModMobEffects.DOMAIN_AMPLIFICATION.get()));
        assertEquals("message.solvenex.blocked.domain_amplification", gojo.messages.get(0).getString());
    }
}
