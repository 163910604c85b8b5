/*
 * Exercises the solvenex rules that act while players tick. At the fortieth call a pass revokes
 * the advancements and effects a technique may not hold and grants those it should have. At the
 * tenth call a check caps technique 6's grades and technique 21's Sukuna fingers. Each test builds
 * players with Host.join, where the first argument is the technique number and the rest are the
 * advancements held. It drives them through Play.tick or the key-press procedures, then reads back
 * advancements, effects and persistent data. The later tests cover the ways round these rules:
 * StrongestItem, the extra modes stored in persistent data for technique 42, and the profession
 * that lets technique 18 pass as technique 1.
 */
package jp.solvenex;

import static jp.solvenex.Play.give;
import static jp.solvenex.Play.has;
import static jp.solvenex.Play.lastMessage;
import static jp.solvenex.Play.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.KeyDomainAmplificationOnKeyPressedProcedure;
import net.mcreator.jujutsucraft.procedures.KeyReverseCursedTechniqueOnKeyPressedProcedure;
import net.mcreator.jujutsucraft.procedures.KeySimpleDomainOnKeyPressedProcedure;
import net.mcreator.jujutsucraft.procedures.MasterSkillsProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Jobs 10, 12, 19, 20, 21 and 23: the tick cadences and the ways round the rules. */
class PolicyTickTest {
    @Test
    void everyFortiethTickRevokesDeniedAdvancementsAndEffectsAndGrantsUnlocks() {
        ServerPlayer inumaki = Host.join(3, "sorcerer_grade_1", "fame_1", "mastery_simple_domain");
        give(inumaki, JujutsucraftModMobEffects.SIMPLE_DOMAIN);
        // After 39 calls the advancements and the simple domain effect are all still present. This
        // shows the pass has not run early; a shorter cadence would fail here.
        tick(inumaki, 39);
        assertTrue(Host.has(inumaki, "sorcerer_grade_1") && has(inumaki, JujutsucraftModMobEffects.SIMPLE_DOMAIN));
        // The single fortieth call is the one that revokes. It removes both grade 1 and fame 1 and
        // also strips the mastery together with its simple domain effect.
        tick(inumaki, 1);
        assertFalse(Host.has(inumaki, "sorcerer_grade_1") || Host.has(inumaki, "fame_1"));
        assertFalse(Host.has(inumaki, "mastery_simple_domain") || has(inumaki, JujutsucraftModMobEffects.SIMPLE_DOMAIN));

        ServerPlayer hakari = Host.join(29, "sorcerer_grade_1");
        give(hakari, JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE);
        give(hakari, JujutsucraftModMobEffects.JACKPOT);
        ServerPlayer gojo = Host.join(2, "sorcerer_grade_4");
        ServerPlayer maki = Host.join(-1, "sorcerer_grade_1");
        ServerPlayer naoya = Host.join(19, "sorcerer_grade_special");
        // Each player receives its own 40 calls in turn, so every one of them crosses exactly one
        // pass before the grants below are checked.
        for (ServerPlayer player : List.of(hakari, gojo, maki, naoya)) {
            tick(player, 40);
        }
        assertTrue(has(hakari, JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE));
        assertTrue(Host.has(gojo, "mastery_falling_blossom_emotion"));
        assertTrue(Host.has(maki, "completely_physically_gifted"));
        // For technique 19 the pass sets the CursedSpirit flag and the special grade survives.
        // Compare technique 3, whose grade 1 was revoked above.
        assertTrue(naoya.getPersistentData().m_128471_("CursedSpirit"));
        assertTrue(Host.has(naoya, "sorcerer_grade_special"));
    }

    @Test
    void yujiAndMegumiAreCappedEveryTenthTick() {
        // Technique 6 holds grade 1 and special fame on top of semi-grade 1. The tenth-call check
        // removes the first two and keeps the semi grade.
        ServerPlayer megumi = Host.join(6, "sorcerer_grade_1_semi", "sorcerer_grade_1", "fame_special");
        ServerPlayer lowYuji = Host.join(21, "sorcerer_grade_2");
        // Technique 21 at grade 2 carries 20 fingers, five more than the 15 it is left with after
        // the check.
        Host.variables(lowYuji).BodyItem = new ItemStack(JujutsucraftModItems.SUKUNA_FINGER.get(), 20);
        ServerPlayer highYuji = Host.join(21, "sorcerer_grade_1_semi");
        // Technique 21 at semi-grade 1 carries 4 fingers plus flag_sukuna. The check takes all 4
        // and clears the flag, and skill_dismantle_itadori is granted in their place.
        Host.variables(highYuji).BodyItem = new ItemStack(JujutsucraftModItems.SUKUNA_FINGER.get(), 4);
        Host.variables(highYuji).flag_sukuna = true;
        // Nine calls each, so no cap has run yet, as the next two assertions confirm.
        for (ServerPlayer player : List.of(megumi, lowYuji, highYuji)) {
            tick(player, 9);
        }
        assertTrue(Host.has(megumi, "sorcerer_grade_1"));
        assertEquals(20, Host.variables(lowYuji).BodyItem.m_41613_());
        for (ServerPlayer player : List.of(megumi, lowYuji, highYuji)) {
            // The tenth call caps once. The grade 2 stack goes from 20 to 15, and the semi-grade 1
            // stack goes from 4 to 0.
            tick(player, 1);
        }
        assertFalse(Host.has(megumi, "sorcerer_grade_1") || Host.has(megumi, "fame_special"));
        assertTrue(Host.has(megumi, "sorcerer_grade_1_semi"));
        assertEquals(15, Host.variables(lowYuji).BodyItem.m_41613_());
        assertEquals(0, Host.variables(highYuji).BodyItem.m_41613_());
        assertFalse(Host.variables(highYuji).flag_sukuna);
        assertTrue(Host.has(highYuji, "skill_dismantle_itadori"));
    }

    @Test
    void theStrongestItemTurnsEveryRestrictionOffAndBackOn() {
        StrongestItem item = (StrongestItem) StrongestItemRegistry.SHIJOU_SAIKYOU.get();
        List<Component> tooltip = new ArrayList<>();
        // The level argument is null, so building the tooltip must not depend on a level. Exactly
        // two lines come back, in this order, and their strings are the two description keys.
        item.m_7373_(new ItemStack(item), null, tooltip, TooltipFlag.NORMAL);
        assertEquals(List.of("item.solvenex.shijou_saikyou.description_0", "item.solvenex.shijou_saikyou.description_1"),
                tooltip.stream().map(Component::getString).toList());

        ServerPlayer inumaki = Host.join(3, "sorcerer_grade_1", "mastery_domain_expansion");
        // The first use switches the restrictions off for this player and reports it with the
        // message asserted on the next line.
        item.m_7203_(inumaki.m_9236_(), inumaki, InteractionHand.MAIN_HAND);
        assertEquals("§b§l[史上最強] §f全階級、技能制限の解除", lastMessage(inumaki));
        // With restrictions off, technique 3 at grade 1 is given domain amplification by the key
        // press.
        KeyDomainAmplificationOnKeyPressedProcedure.execute(inumaki);
        assertTrue(has(inumaki, JujutsucraftModMobEffects.DOMAIN_AMPLIFICATION));
        ItemStack master = new ItemStack(JujutsucraftModItems.ITEM_MASTER_DOMAIN_EXPANSION.get());
        // MasterSkillsProcedure consumes the one-item master stack, taking its m_41613_ from 1 to
        // 0.
        MasterSkillsProcedure.execute(inumaki.m_9236_(), 0, 0, 0, inumaki, master);
        assertEquals(0, master.m_41613_());
        // A whole pass leaves grade 1 and domain expansion mastery in place, although the first
        // test shows the pass revoking grade 1 from technique 3.
        tick(inumaki, 40);
        assertTrue(Host.has(inumaki, "sorcerer_grade_1") && Host.has(inumaki, "mastery_domain_expansion"));

        inumaki.m_20260_(true);
        // The second use, made after m_20260_(true), sends the other message. The next pass then
        // revokes both advancements again.
        item.m_7203_(inumaki.m_9236_(), inumaki, InteractionHand.MAIN_HAND);
        assertEquals("§7§l[史上最強] §f全階級、技能制限の復元", lastMessage(inumaki));
        tick(inumaki, 40);
        assertFalse(Host.has(inumaki, "sorcerer_grade_1") || Host.has(inumaki, "mastery_domain_expansion"));
    }

    @Test
    void extraAddonProfilesRuleTechnique42AndOthersLoseThatState() {
        // In extra mode 2, technique 42 may use simple domain at grade 3. JJC_EXTRA_MODE is stored
        // as a number, and the okkotsu case below reads it back as 0.0.
        ServerPlayer daitengu = Host.join(42, "sorcerer_grade_3");
        daitengu.getPersistentData().m_128347_("JJC_EXTRA_MODE", 2);
        KeySimpleDomainOnKeyPressedProcedure.execute(daitengu.m_9236_(), 0, 0, 0, daitengu);
        assertTrue(has(daitengu, JujutsucraftModMobEffects.SIMPLE_DOMAIN));

        // In extra mode 1 the same technique is held at grade 2. One pass takes grade 1 and fame 1
        // and keeps grade 2.
        ServerPlayer white = Host.join(42, "sorcerer_grade_1", "fame_1", "sorcerer_grade_2");
        white.getPersistentData().m_128347_("JJC_EXTRA_MODE", 1);
        tick(white, 40);
        assertFalse(Host.has(white, "sorcerer_grade_1") || Host.has(white, "fame_1"));
        assertTrue(Host.has(white, "sorcerer_grade_2"));

        ServerPlayer rika = Host.join(42, "sorcerer_grade_special");
        // The JJC_NATIVE_RIKA flag on technique 42 makes the key press refuse reverse cursed
        // technique, even at special grade.
        rika.getPersistentData().m_128379_("JJC_NATIVE_RIKA", true);
        KeyReverseCursedTechniqueOnKeyPressedProcedure.execute(rika);
        assertFalse(has(rika, JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE));

        ServerPlayer okkotsu = Host.join(5, "sorcerer_grade_3");
        // Technique 5 is not 42, so the key press does not honour the extra mode and native Daido
        // state. It gives no simple domain and clears both values: the mode reads 0.0 and the flag
        // false.
        okkotsu.getPersistentData().m_128347_("JJC_EXTRA_MODE", 2);
        okkotsu.getPersistentData().m_128379_("JJC_NATIVE_DAIDO", true);
        KeySimpleDomainOnKeyPressedProcedure.execute(okkotsu.m_9236_(), 0, 0, 0, okkotsu);
        assertFalse(has(okkotsu, JujutsucraftModMobEffects.SIMPLE_DOMAIN));
        assertEquals(0.0, okkotsu.getPersistentData().m_128459_("JJC_EXTRA_MODE"));
        assertFalse(okkotsu.getPersistentData().m_128471_("JJC_NATIVE_DAIDO"));

        ServerPlayer noSpecial = Host.join(3, "sorcerer_grade_1_semi", "sorcerer_grade_1");
        // Forty direct calls of PolicyRepairBridge.extraTick with profile "NONE", and no m_8119_
        // in between, cap technique 3 at semi-grade 1. In that case grade 1 goes and the semi
        // grade stays.
        for (int call = 0; call < 40; call++) PolicyRepairBridge.extraTick(noSpecial, "NONE");
        assertTrue(Host.has(noSpecial, "sorcerer_grade_1_semi"));
        assertFalse(Host.has(noSpecial, "sorcerer_grade_1"));
    }

    @Test
    void theKenjakuBranchIsJudgedAsTechnique1() {
        ServerPlayer geto = Host.join(18, "sorcerer_grade_2_semi", "skill_dismantle_cut_the_world", "skill_deep_concentration");
        // With PlayerProfession 1, technique 18 is allowed reverse cursed technique, while
        // PlayerCurseTechnique itself still reads 18 afterwards.
        Host.variables(geto).PlayerProfession = 1;
        KeyReverseCursedTechniqueOnKeyPressedProcedure.execute(geto);
        assertTrue(has(geto, JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE));
        assertEquals(18, Host.variables(geto).PlayerCurseTechnique);
        // The pass still strips both skills from this player and keeps semi-grade 2.
        tick(geto, 40);
        assertFalse(Host.has(geto, "skill_dismantle_cut_the_world") || Host.has(geto, "skill_deep_concentration"));
        assertTrue(Host.has(geto, "sorcerer_grade_2_semi"));

        // Without the profession, technique 18 at semi-grade 2 is refused reverse cursed
        // technique.
        ServerPlayer plainGeto = Host.join(18, "sorcerer_grade_2_semi");
        KeyReverseCursedTechniqueOnKeyPressedProcedure.execute(plainGeto);
        assertFalse(has(plainGeto, JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE));
    }

    @Test
    void ryujinLetsEverythingThrough() {
        ServerPlayer ryujin = Host.join(42, "sorcerer_grade_special", "fame_special");
        // Extra mode 4 on technique 42 allows reverse cursed technique at the key press. A full
        // pass afterwards takes neither the special grade nor the effect.
        ryujin.getPersistentData().m_128347_("JJC_EXTRA_MODE", 4);
        KeyReverseCursedTechniqueOnKeyPressedProcedure.execute(ryujin);
        assertTrue(has(ryujin, JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE));
        tick(ryujin, 40);
        assertTrue(Host.has(ryujin, "sorcerer_grade_special") && has(ryujin, JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE));
    }
}
