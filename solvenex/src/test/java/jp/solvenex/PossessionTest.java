/*
 * Exercises what happens when a Sukuna finger is eaten or Sukuna takes over a player. It also
 * covers how each takeover ends. The helpers eat a three-finger stack, read the fingers held in
 * BodyItem and resolve the possessing entity from the UUID kept in persistent data. Each test then
 * checks the possession state the code keeps in step: the persistent flags, the owner tag on the
 * spawned Sukuna, m_8954_, the game mode held by f_8941_ and the forced chunks. Those states are
 * checked both while a takeover lasts and after it ends, by death, by losing the effect or by a
 * grace period running out.
 */
package jp.solvenex;

import static jp.solvenex.Play.give;
import static jp.solvenex.Play.has;
import static jp.solvenex.Play.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.mcreator.jujutsucraft.entity.ItadoriYujiShibuyaEntity;
import net.mcreator.jujutsucraft.entity.SukunaEntity;
import net.mcreator.jujutsucraft.entity.SukunaFushiguroEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Jobs 13, 14, 15 and 18: Sukuna possessions and their ends. */
class PossessionTest {
    /**
     * Hands a fresh stack of three fingers to the item's m_5922_ and returns the stack it gives
     * back. The tests read its m_41613_ to see how many fingers were taken: 3 means none, 2 means
     * one.
     */
    private static ItemStack eatFinger(ServerPlayer player) {
        ItemStack finger = new ItemStack(JujutsucraftModItems.SUKUNA_FINGER.get(), 3);
        return finger.m_41720_().m_5922_(finger, player.m_9236_(), player);
    }

    /**
     * Returns 0 when BodyItem holds some other item, so a body that was cleared or swapped reads
     * the same as an empty one.
     */
    private static int fingers(ServerPlayer player) {
        ItemStack body = Host.variables(player).BodyItem;
        return body.m_41720_() == JujutsucraftModItems.SUKUNA_FINGER.get() ? body.m_41613_() : 0;
    }

    /**
     * Both Megumi and Yuji are looked up under the JJCL_MEGUMI_SUKUNA_UUID key. An empty string
     * gives null. A non-empty string that is not a UUID makes UUID.fromString throw.
     */
    private static Entity target(ServerPlayer player) {
        String id = player.getPersistentData().m_128461_("JJCL_MEGUMI_SUKUNA_UUID");
        return id.isEmpty() ? null : ((ServerLevel) player.m_9236_()).m_8791_(UUID.fromString(id));
    }

    @Test
    void sukunaFingerIsBlockedTakesOverMegumiOrYujiOrJustRuns() {
        // Semi-grade 1 technique 21 is refused: the stack keeps all 3 fingers and BodyItem gains
        // none.
        ServerPlayer highYuji = Host.join(21, "sorcerer_grade_1_semi");
        assertEquals(3, eatFinger(highYuji).m_41613_());
        assertEquals(0, fingers(highYuji));
        ServerPlayer fullYuji = Host.join(21);
        // Technique 21 with no advancements but 15 fingers already held is refused in the same
        // way.
        Host.variables(fullYuji).BodyItem = new ItemStack(JujutsucraftModItems.SUKUNA_FINGER.get(), 15);
        assertEquals(3, eatFinger(fullYuji).m_41613_());

        ServerPlayer megumi = Host.join(6);
        megumi.m_6034_(-3.7, 70, 20);
        // Technique 6 takes one finger, 3 to 2, without storing it. Instead a
        // SukunaFushiguroEntity takes over, m_8954_ points at it and the player is put in
        // spectator mode.
        assertEquals(2, eatFinger(megumi).m_41613_());
        assertEquals(0, fingers(megumi));
        assertInstanceOf(SukunaFushiguroEntity.class, target(megumi));
        assertSame(target(megumi), megumi.m_8954_());
        assertTrue(megumi.getPersistentData().m_128471_("JJCL_MEGUMI_POSSESSED"));
        assertEquals(GameType.SPECTATOR, megumi.f_8941_.m_9290_());
        // The forced chunk comes from the position set above. x -3.7 floors to block -4, and -4 >>
        // 4 is -1; z 20 >> 4 is 1.
        assertTrue(((ServerLevel) megumi.m_9236_()).isChunkForced(-1, 1));

        ServerPlayer yuji = Host.join(21, "sorcerer_grade_2");
        // Grade 2 technique 21 stores the finger, so BodyItem goes to 1. A SukunaEntity tagged
        // with this player's UUID under JJCL_POSSESSION_OWNER takes over.
        eatFinger(yuji);
        assertEquals(1, fingers(yuji));
        assertInstanceOf(SukunaEntity.class, target(yuji));
        assertSame(target(yuji), yuji.m_8954_());
        assertEquals(yuji.m_20148_().toString(), target(yuji).getPersistentData().m_128461_("JJCL_POSSESSION_OWNER"));

        ServerPlayer sukuna = Host.join(1);
        // Technique 1 only eats. One finger is stored and m_8954_ stays the player himself.
        eatFinger(sukuna);
        assertEquals(1, fingers(sukuna));
        assertSame(sukuna, sukuna.m_8954_());
    }

    @Test
    void megumiHitBySukunaIsSometimesPossessedAndThenSparedUntilTheGraceEnds() {
        ServerPlayer megumi = Host.join(6, "sorcerer_grade_1_semi");
        ServerLevel level = (ServerLevel) megumi.m_9236_();
        SukunaEntity hitter = null;
        // Possession on a hit does not happen every time. Up to 200 fresh hitters are tried, and
        // each sits at x = attempt so the last one can be told apart by x below. If none takes
        // over, the assertion after the loop fails.
        for (int attempt = 0; attempt < 200 && !megumi.getPersistentData().m_128471_("JJCL_MEGUMI_POSSESSED"); attempt++) {
            hitter = JujutsucraftModEntities.SUKUNA.get().m_20615_(level);
            hitter.m_6034_(attempt, 64, 5);
            level.m_7967_(hitter);
            assertTrue(megumi.m_6469_(new DamageSource(hitter, hitter), 0.0F));
        }
        assertTrue(megumi.getPersistentData().m_128471_("JJCL_MEGUMI_POSSESSED"));
        // The hitter that triggered the takeover is removed. An ItadoriYujiShibuyaEntity stands at
        // its x instead.
        assertNull(level.m_8791_(hitter.m_20148_()));
        boolean replaced = false;
        for (Entity entity : level.m_8583_()) {
            replaced |= entity instanceof ItadoriYujiShibuyaEntity && entity.m_20185_() == hitter.m_20185_();
        }
        assertTrue(replaced);
        // While possessed, a 5.0 hit is refused and health stays at 20.0.
        assertFalse(megumi.m_6469_(new DamageSource(hitter, hitter), 5.0F));
        assertEquals(20.0F, megumi.m_21223_());

        SukunaFushiguroEntity possessor = (SukunaFushiguroEntity) target(megumi);
        // Killing the possessor ends everything at once: the flag clears, m_8954_ returns to the
        // player and survival mode comes back.
        possessor.m_6469_(new DamageSource(null, null), 100.0F);
        assertFalse(megumi.getPersistentData().m_128471_("JJCL_MEGUMI_POSSESSED"));
        assertSame(megumi, megumi.m_8954_());
        assertEquals(GameType.SURVIVAL, megumi.f_8941_.m_9290_());
        assertFalse(level.isChunkForced(0, 0));
        // The grace lasts 20 calls. After 19 a 1.0 hit is still refused; after the 20th it lands.
        tick(megumi, 19);
        assertFalse(megumi.m_6469_(new DamageSource(null, null), 1.0F));
        tick(megumi, 1);
        assertTrue(megumi.m_6469_(new DamageSource(null, null), 1.0F));
    }

    @Test
    void yujiWithTheSukunaEffectWatchesHisSukunaUntilTheEffectEndsOrItDies() {
        ServerPlayer yuji = Host.join(21, "sorcerer_grade_2");
        ServerLevel level = (ServerLevel) yuji.m_9236_();
        CompoundTag tag = yuji.getPersistentData();
        // Position (-100, 300) lies in chunk (-7, 18) and (200, -50) in chunk (12, -4). -100 >> 4
        // is -7, 300 >> 4 is 18, 200 >> 4 is 12 and -50 >> 4 is -4.
        yuji.m_6034_(-100, 64, 300);
        give(yuji, JujutsucraftModMobEffects.SUKUNA_EFFECT);
        tick(yuji, 1);
        assertTrue(tag.m_128471_("JJCL_YUJI_SUKUNA_EFFECT_POSSESSED"));
        // Once the watched Sukuna is discarded, the next call spawns a new one at the player's new
        // place. That call releases the old chunk, forces the new one and tags the new Sukuna with
        // JJCL_YUJI_EFFECT_OWNER.
        yuji.m_8954_().m_146870_();
        yuji.m_6034_(200, 64, -50);
        tick(yuji, 1);
        assertFalse(level.isChunkForced(-7, 18));
        assertTrue(level.isChunkForced(12, -4));
        Entity sukuna = yuji.m_8954_();
        assertInstanceOf(SukunaEntity.class, sukuna);
        assertEquals(yuji.m_20148_().toString(), sukuna.getPersistentData().m_128461_("JJCL_YUJI_EFFECT_OWNER"));
        assertEquals(GameType.SPECTATOR, yuji.f_8941_.m_9290_());

        // Once the effect is removed, the next call ends the watch. It clears the flag, points
        // m_8954_ back at the player, restores survival mode and removes the Sukuna from the
        // level.
        yuji.m_21195_(JujutsucraftModMobEffects.SUKUNA_EFFECT.get());
        tick(yuji, 1);
        assertFalse(tag.m_128471_("JJCL_YUJI_SUKUNA_EFFECT_POSSESSED"));
        assertSame(yuji, yuji.m_8954_());
        assertEquals(GameType.SURVIVAL, yuji.f_8941_.m_9290_());
        assertNull(level.m_8791_(sukuna.m_20148_()));

        Host.variables(yuji).BodyItem = new ItemStack(JujutsucraftModItems.SUKUNA_FINGER.get(), 7);
        give(yuji, JujutsucraftModMobEffects.SUKUNA_EFFECT);
        tick(yuji, 1);
        SukunaEntity second = (SukunaEntity) yuji.m_8954_();
        // With 7 fingers held, killing the second Sukuna through m_6667_ takes every finger, 7 to
        // 0, and the effect. The possession ends with no further call.
        second.m_6667_(new DamageSource(null, null));
        assertEquals(0, fingers(yuji));
        assertFalse(has(yuji, JujutsucraftModMobEffects.SUKUNA_EFFECT));
        assertFalse(tag.m_128471_("JJCL_YUJI_SUKUNA_EFFECT_POSSESSED"));
        assertSame(yuji, yuji.m_8954_());
        assertNotNull(second);
    }
}
