/*
 * Checks which advancements the profession rules let a player earn. Each advancement is awarded
 * through the player's advancement object and the stored progress is read back. Players come from
 * Host.join with a number, which the tests name by character, and advancement ids. The tests also
 * cover learning the reverse cursed technique by being hurt, and the timed loss of brain break.
 */
package jp.solvenex;

import static jp.solvenex.Play.tick;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.jujutsucraft.entity.SukunaEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.procedures.WhenBeforeEntityisHurtNoSourceProcedure;
import net.minecraft.advancements.Advancement;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Jobs 8, 9 and 22: awards through PlayerAdvancements.award and its two mixins. */
class AdvancementGateTest {
    /**
     * Only the first criterion is awarded. The assertion makes every call also prove that the
     * award's boolean result matches Host.has, so a gate that refuses without reporting it, or the
     * reverse, fails here.
     */
    private static boolean award(ServerPlayer player, String id) {
        Advancement advancement = Host.advancement(id);
        boolean awarded = player.m_8960_().m_135988_(advancement, advancement.criteria().get(0));
        assertTrue(awarded == Host.has(player, id), "award result and progress disagree for " + id);
        return awarded;
    }

    @Test
    void awardsTheRulesDenyAreRefused() {
        // Number 21 is capped below grade 1, and its rule's maxGrade is SEMI_GRADE_1 in
        // ModStartTest. Number 7 with the same prior advancement is granted grade 1.
        assertFalse(award(Host.join(21, "sorcerer_grade_1_semi"), "sorcerer_grade_1"));
        assertFalse(award(Host.join(3, "sorcerer_grade_1_semi"), "sorcerer_grade_1"));
        assertTrue(award(Host.join(7, "sorcerer_grade_1_semi"), "sorcerer_grade_1"));
        // For number 2 the reverse cursed technique follows grade: it is refused at semi grade 1
        // and granted at grade 1.
        assertFalse(award(Host.join(2, "sorcerer_grade_1_semi"), "reverse_cursed_technique_1"));
        assertTrue(award(Host.join(2, "sorcerer_grade_1"), "reverse_cursed_technique_1"));
        assertFalse(award(Host.join(21, "sorcerer_grade_2"), "skill_deep_concentration"));
        assertTrue(award(Host.join(21, "sorcerer_grade_1_semi"), "skill_deep_concentration"));
        assertFalse(award(Host.join(1, "sorcerer_grade_1"), "skill_dismantle_cut_the_world"));
        assertFalse(award(Host.join(6, "sorcerer_grade_2"), "mastery_domain_expansion"));
        assertFalse(award(Host.join(1, "sorcerer_grade_special"), "mastery_domain_amplification"));
        // Open barrier domain mastery is refused to number 6 but granted to number 5 at the same
        // grade.
        assertFalse(award(Host.join(6, "sorcerer_grade_1_semi"), "mastery_open_barrier_type_domain"));
        assertTrue(award(Host.join(5, "sorcerer_grade_1_semi"), "mastery_open_barrier_type_domain"));
        assertFalse(award(Host.join(-1, "sorcerer_grade_2"), "observation_of_the_soul"));
        assertTrue(award(Host.join(13), "battle_eso"));
    }

    @Test
    void reverseCursedTechniqueIsLearnedOnlyFromAJujutsuCombatMob() {
        ServerPlayer victim = Host.join(1, "sorcerer_grade_1");
        ServerPlayer attacker = Host.join(1);
        // A player attacker does not count, nor does a SukunaEntity without the CursedSpirit flag;
        // only the flagged one teaches the technique.
        WhenBeforeEntityisHurtNoSourceProcedure.execute(victim.m_9236_(), new DamageSource(attacker, attacker), victim);
        assertFalse(Host.has(victim, "reverse_cursed_technique_1"));

        SukunaEntity plainMob = JujutsucraftModEntities.SUKUNA.get().m_20615_(victim.m_9236_());
        WhenBeforeEntityisHurtNoSourceProcedure.execute(victim.m_9236_(), new DamageSource(plainMob, plainMob), victim);
        assertFalse(Host.has(victim, "reverse_cursed_technique_1"));

        Entity spirit = JujutsucraftModEntities.SUKUNA.get().m_20615_(victim.m_9236_());
        spirit.getPersistentData().m_128379_("CursedSpirit", true);
        WhenBeforeEntityisHurtNoSourceProcedure.execute(victim.m_9236_(), new DamageSource(spirit, spirit), victim);
        assertTrue(Host.has(victim, "reverse_cursed_technique_1"));

        // The second stage is granted directly to a grade-1 number 1 that holds no first stage.
        assertTrue(award(Host.join(1, "sorcerer_grade_1"), "reverse_cursed_technique_2"));
    }

    @Test
    void extraAdvancedAdvancementsGoOnlyToEligiblePlayers() {
        String output = "jjc_white_daitengu_changer:reverse_cursed_technique_output";
        String brainBreak = "jjc_white_daitengu_changer:brain_break";
        // Among these cases, the output advancement needs special grade and number 5. Brain break
        // goes to number 1, and to number 2 only with domain expansion mastery.
        assertTrue(award(Host.join(5, "sorcerer_grade_special", "reverse_cursed_technique_2"), output));
        assertFalse(award(Host.join(5, "sorcerer_grade_1", "reverse_cursed_technique_2"), output));
        assertFalse(award(Host.join(2, "sorcerer_grade_special", "reverse_cursed_technique_2"), output));
        assertTrue(award(Host.join(1, "sorcerer_grade_special", "reverse_cursed_technique_2"), brainBreak));
        assertFalse(award(Host.join(2, "sorcerer_grade_special", "reverse_cursed_technique_2"), brainBreak));
        assertTrue(award(Host.join(2, "sorcerer_grade_special", "reverse_cursed_technique_2", "mastery_domain_expansion"), brainBreak));
        assertFalse(award(Host.join(5, "sorcerer_grade_special", "reverse_cursed_technique_2"), brainBreak));

        ServerPlayer holder = Host.join(5, "sorcerer_grade_special", brainBreak, output);
        holder.getPersistentData().m_128379_("JJC_EXTRA_BRAIN_BREAK_HELD", true);
        // With the held flag set, brain break lasts 39 ticks and is taken on the 40th, together
        // with the flag and the output advancement.
        tick(holder, 39);
        assertTrue(Host.has(holder, brainBreak));
        tick(holder, 1);
        assertFalse(Host.has(holder, brainBreak));
        assertFalse(holder.getPersistentData().m_128471_("JJC_EXTRA_BRAIN_BREAK_HELD"));
        assertFalse(Host.has(holder, output));
    }
}
