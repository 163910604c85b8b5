/*
 * Checks that Six Eyes, meaning both FlagSixEyes and the SIX_EYES effect, is kept only for
 * technique 2 holding skill_gojo alongside advancement_six_eyes. Technique 5 loses both after one
 * call, and technique 2 without skill_gojo loses both too. An active RyuseiRuntime entry keeps the
 * flag on technique 5 but gives no effect.
 */
package jp.solvenex;

import static jp.solvenex.Play.give;
import static jp.solvenex.Play.has;
import static jp.solvenex.Play.tick;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.jujutsucraft.addon.ryusei.RyuseiRuntime;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.PlayerTickEventProcedure;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 11: Six Eyes on every player tick and before PlayerTickEventProcedure. */
class SixEyesTest {
    @Test
    void gojoKeepsSixEyesAndOthersLoseItUnlessRyuseiIsActive() {
        ServerPlayer gojo = Host.join(2, "skill_gojo", "advancement_six_eyes");
        tick(gojo, 1);
        assertTrue(Host.variables(gojo).FlagSixEyes && has(gojo, JujutsucraftModMobEffects.SIX_EYES));
        Host.variables(gojo).FlagSixEyes = false;
        gojo.m_21195_(JujutsucraftModMobEffects.SIX_EYES.get());
        // With both cleared, a direct PlayerTickEventProcedure.execute call restores them without
        // any m_8119_ call. The check is therefore reached from that procedure as well.
        PlayerTickEventProcedure.execute(gojo.m_9236_(), 0, 0, 0, gojo);
        assertTrue(Host.variables(gojo).FlagSixEyes && has(gojo, JujutsucraftModMobEffects.SIX_EYES));

        ServerPlayer okkotsu = Host.join(5);
        Host.variables(okkotsu).FlagSixEyes = true;
        give(okkotsu, JujutsucraftModMobEffects.SIX_EYES);
        tick(okkotsu, 1);
        assertFalse(Host.variables(okkotsu).FlagSixEyes || has(okkotsu, JujutsucraftModMobEffects.SIX_EYES));

        ServerPlayer gojoWithoutSkill = Host.join(2, "advancement_six_eyes");
        tick(gojoWithoutSkill, 1);
        assertFalse(Host.variables(gojoWithoutSkill).FlagSixEyes || has(gojoWithoutSkill, JujutsucraftModMobEffects.SIX_EYES));

        ServerPlayer ryusei = Host.join(5);
        Host.variables(ryusei).FlagSixEyes = true;
        // Marking the player active makes the next call keep FlagSixEyes, where the plain
        // technique 5 case above loses it. The effect is still not granted.
        RyuseiRuntime.setActive(ryusei, true);
        tick(ryusei, 1);
        assertTrue(Host.variables(ryusei).FlagSixEyes);
        assertFalse(has(ryusei, JujutsucraftModMobEffects.SIX_EYES));
    }
}
