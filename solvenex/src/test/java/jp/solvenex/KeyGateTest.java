/*
 * Drives the JJC key procedures directly. Each test checks whether the expected mob effect or
 * StartedSkill value appears, and which blocked notice, if any, is the player's last message. Each
 * test pairs an allowed case with refused ones that differ in one thing: number, grade, held
 * mastery, crouching or the CursedSpirit flag.
 */
package jp.solvenex;

import static jp.solvenex.Play.has;
import static jp.solvenex.Play.lastMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.KeyDomainAmplificationOnKeyPressedProcedure;
import net.mcreator.jujutsucraft.procedures.KeyReverseCursedTechniqueOnKeyPressedProcedure;
import net.mcreator.jujutsucraft.procedures.KeySimpleDomainOnKeyPressedProcedure;
import net.mcreator.jujutsucraft.procedures.StartCursedTechniqueProcedure;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Jobs 2 to 5: the key procedures, gated by their mixins. */
class KeyGateTest {
    @Test
    void domainAmplificationKeyNeedsTheRuleAndTheDomainMastery() {
        // Number 1 with domain expansion mastery gets the effect. Number 2 with the same mastery
        // is refused with a notice, and number 1 without the mastery is refused too.
        ServerPlayer sukuna = Host.join(1, "mastery_domain_expansion");
        KeyDomainAmplificationOnKeyPressedProcedure.execute(sukuna);
        assertTrue(has(sukuna, JujutsucraftModMobEffects.DOMAIN_AMPLIFICATION));

        ServerPlayer gojo = Host.join(2, "mastery_domain_expansion");
        KeyDomainAmplificationOnKeyPressedProcedure.execute(gojo);
        assertFalse(has(gojo, JujutsucraftModMobEffects.DOMAIN_AMPLIFICATION));
        assertEquals("message.solvenex.blocked.domain_amplification", lastMessage(gojo));

        ServerPlayer sukunaWithoutDomain = Host.join(1);
        KeyDomainAmplificationOnKeyPressedProcedure.execute(sukunaWithoutDomain);
        assertFalse(has(sukunaWithoutDomain, JujutsucraftModMobEffects.DOMAIN_AMPLIFICATION));
    }

    @Test
    void domainExpansionIsGatedOnlyForADomainSelection() {
        ServerPlayer semiGrade1 = Host.join(6, "sorcerer_grade_1_semi");
        Host.variables(semiGrade1).PlayerSelectCurseTechnique = 620;
        StartCursedTechniqueProcedure.execute(semiGrade1.m_9236_(), 0, 0, 0, semiGrade1);
        // StartedSkill holds the selection once the procedure runs; a refused start leaves the key
        // absent.
        assertEquals(620, semiGrade1.getPersistentData().m_128459_("StartedSkill"));

        ServerPlayer grade2 = Host.join(6, "sorcerer_grade_2");
        // For number 6 at grade 2, selection 20 is refused with the domain expansion notice while
        // 21 still starts, so only some selections are gated.
        Host.variables(grade2).PlayerSelectCurseTechnique = 20;
        StartCursedTechniqueProcedure.execute(grade2.m_9236_(), 0, 0, 0, grade2);
        assertFalse(grade2.getPersistentData().m_128441_("StartedSkill"));
        assertEquals("message.solvenex.blocked.domain_expansion", lastMessage(grade2));

        Host.variables(grade2).PlayerSelectCurseTechnique = 21;
        StartCursedTechniqueProcedure.execute(grade2.m_9236_(), 0, 0, 0, grade2);
        assertEquals(21, grade2.getPersistentData().m_128459_("StartedSkill"));
    }

    @Test
    void simpleDomainKeyGatesStandingAndCrouchingApart() {
        ServerPlayer grade3 = Host.join(2, "sorcerer_grade_3");
        KeySimpleDomainOnKeyPressedProcedure.execute(grade3.m_9236_(), 0, 0, 0, grade3);
        assertTrue(has(grade3, JujutsucraftModMobEffects.SIMPLE_DOMAIN));

        ServerPlayer grade4 = Host.join(2, "sorcerer_grade_4");
        KeySimpleDomainOnKeyPressedProcedure.execute(grade4.m_9236_(), 0, 0, 0, grade4);
        assertFalse(has(grade4, JujutsucraftModMobEffects.SIMPLE_DOMAIN));
        assertEquals("message.solvenex.blocked.simple_domain", lastMessage(grade4));
        // Crouching switches the same key to Falling Blossom Emotion, which number 2 at grade 4
        // may use even though Simple Domain was refused.
        grade4.m_20260_(true);
        KeySimpleDomainOnKeyPressedProcedure.execute(grade4.m_9236_(), 0, 0, 0, grade4);
        assertTrue(has(grade4, JujutsucraftModMobEffects.FALLING_BLOSSOM_EMOTION));

        ServerPlayer sukuna = Host.join(1, "sorcerer_grade_special");
        // Number 1 is refused Falling Blossom Emotion even at special grade, and the notice names
        // that ability rather than Simple Domain.
        sukuna.m_20260_(true);
        KeySimpleDomainOnKeyPressedProcedure.execute(sukuna.m_9236_(), 0, 0, 0, sukuna);
        assertFalse(has(sukuna, JujutsucraftModMobEffects.FALLING_BLOSSOM_EMOTION));
        assertEquals("message.solvenex.blocked.falling_blossom_emotion", lastMessage(sukuna));
    }

    @Test
    void reverseCursedTechniqueKeyNeedsRuleAndGradeOrACursedSpirit() {
        ServerPlayer sukuna = Host.join(1, "sorcerer_grade_2_semi");
        KeyReverseCursedTechniqueOnKeyPressedProcedure.execute(sukuna);
        assertTrue(has(sukuna, JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE));
        // An allowed press leaves no message at all.
        assertNull(lastMessage(sukuna));

        ServerPlayer gojo = Host.join(2, "sorcerer_grade_2_semi");
        KeyReverseCursedTechniqueOnKeyPressedProcedure.execute(gojo);
        assertFalse(has(gojo, JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE));
        assertEquals("message.solvenex.blocked.reverse_cursed_technique", lastMessage(gojo));

        // Number 6 with no grade advancement is still allowed once its CursedSpirit flag is set.
        ServerPlayer spirit = Host.join(6);
        spirit.getPersistentData().m_128379_("CursedSpirit", true);
        KeyReverseCursedTechniqueOnKeyPressedProcedure.execute(spirit);
        assertTrue(has(spirit, JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE));
    }
}
