/*
 * Exercises master items through MasterSkillsProcedure at the player's own position. Refused items
 * stay in the stack and leave a notice, and the physical-gifted item is gated by profession for
 * number -1. When number 5 uses the Six Eyes item, it possesses a spawned Gojo until the Gojo dies
 * or a timer kept in persistent data runs out.
 */
package jp.solvenex;

import static jp.solvenex.Play.lastMessage;
import static jp.solvenex.Play.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.jujutsucraft.entity.GojoSatoruEntity;
import net.mcreator.jujutsucraft.entity.GojoSatoruSchoolDaysEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.procedures.MasterSkillsProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Jobs 6 and 7: master items through MasterSkillsProcedure. */
class MasterItemTest {
    private static void use(ServerPlayer player, ItemStack stack) {
        MasterSkillsProcedure.execute(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player, stack);
    }

    @Test
    void masterItemsTheRulesDenyAreBlocked() {
        ServerPlayer megumi = Host.join(6, "sorcerer_grade_1");
        ItemStack rct = new ItemStack(JujutsucraftModItems.ITEM_MASTER_REVERSE_CURSED_TECHNIQUE.get());
        use(megumi, rct);
        assertFalse(Host.has(megumi, "reverse_cursed_technique_1"));
        assertEquals(1, rct.m_41613_());
        assertEquals("message.solvenex.blocked.reverse_cursed_technique", lastMessage(megumi));

        ServerPlayer sukuna = Host.join(1, "sorcerer_grade_2_semi");
        use(sukuna, new ItemStack(JujutsucraftModItems.ITEM_MASTER_REVERSE_CURSED_TECHNIQUE.get()));
        assertTrue(Host.has(sukuna, "reverse_cursed_technique_1"));
    }

    @Test
    void makiNeedsProfessionOrGrade1ForPhysicalGifted() {
        ServerPlayer maki = Host.join(-1, "sorcerer_grade_2");
        use(maki, new ItemStack(JujutsucraftModItems.ITEM_MASTER_PHYSICAL_GIFTED.get()));
        assertFalse(Host.has(maki, "completely_physically_gifted"));
        // This refusal uses its own message key, outside the message.solvenex.blocked family.
        assertEquals("message.solvenex.physical_gifted_locked", lastMessage(maki));

        // Changing only the profession on the same player unlocks the item, and number 3 needs
        // neither profession nor grade.
        Host.variables(maki).PlayerProfession = 1;
        use(maki, new ItemStack(JujutsucraftModItems.ITEM_MASTER_PHYSICAL_GIFTED.get()));
        assertTrue(Host.has(maki, "completely_physically_gifted"));

        ServerPlayer other = Host.join(3);
        use(other, new ItemStack(JujutsucraftModItems.ITEM_MASTER_PHYSICAL_GIFTED.get()));
        assertTrue(Host.has(other, "completely_physically_gifted"));
    }

    @Test
    void okkotsuPossessesAGojoWithTheSixEyesItemUntilItDies() {
        ServerPlayer okkotsu = Host.join(5);
        okkotsu.m_6034_(40.5, 64, -17.5);
        ServerLevel level = (ServerLevel) okkotsu.m_9236_();
        ItemStack sixEyes = new ItemStack(JujutsucraftModItems.ITEM_MASTER_SIX_EYES.get(), 2);
        use(okkotsu, sixEyes);

        // Without special grade, the item grants no advancement, spends one of the two items and
        // spawns the school-days Gojo.
        assertFalse(Host.has(okkotsu, "advancement_six_eyes"));
        assertEquals(1, sixEyes.m_41613_());
        Entity gojo = okkotsu.m_8954_();
        assertInstanceOf(GojoSatoruSchoolDaysEntity.class, gojo);
        assertSame(gojo, level.m_8791_(gojo.m_20148_()));
        assertEquals(40.5, gojo.m_20185_());
        // The player goes to spectator mode and the Gojo's chunk is forced: x 40.5 and z -17.5,
        // divided by 16 and floored, give chunk 2, -2.
        assertEquals(GameType.SPECTATOR, okkotsu.f_8941_.m_9290_());
        assertTrue(level.isChunkForced(2, -2));

        okkotsu.m_6034_(0, 100, 0);
        tick(okkotsu, 5);
        assertSame(gojo, okkotsu.m_8954_());
        ((GojoSatoruSchoolDaysEntity) gojo).m_6667_(null);
        // One tick after the Gojo dies, m_8954_ is the player again. Survival mode and x 40.5 are
        // back, the chunk is released and the stored UUID is empty.
        tick(okkotsu, 1);
        assertSame(okkotsu, okkotsu.m_8954_());
        assertEquals(GameType.SURVIVAL, okkotsu.f_8941_.m_9290_());
        assertEquals(40.5, okkotsu.m_20185_());
        assertFalse(level.isChunkForced(2, -2));
        assertEquals("", okkotsu.getPersistentData().m_128461_("JJCL_GOJO_POSSESSION_UUID"));
    }

    @Test
    void anAdultGojoPossessionEndsAfterItsTimeAndInCreativeTheItemStays() {
        ServerPlayer okkotsu = Host.join(5, "sorcerer_grade_special");
        // In creative mode the stack keeps its one item, and special grade spawns the adult
        // GojoSatoruEntity instead.
        okkotsu.m_143403_(GameType.CREATIVE);
        ServerLevel level = (ServerLevel) okkotsu.m_9236_();
        ItemStack sixEyes = new ItemStack(JujutsucraftModItems.ITEM_MASTER_SIX_EYES.get());
        use(okkotsu, sixEyes);
        assertEquals(1, sixEyes.m_41613_());
        Entity gojo = okkotsu.m_8954_();
        assertInstanceOf(GojoSatoruEntity.class, gojo);

        long start = level.m_46467_();
        // The start is stored as a string of the time read by m_46467_. Backdating it by 5999
        // keeps the possession and 6000 ends it, so the limit is reached at 6000 elapsed.
        okkotsu.getPersistentData().m_128359_("JJCL_GOJO_POSSESSION_START", Long.toString(start - 5999));
        tick(okkotsu, 1);
        assertSame(gojo, okkotsu.m_8954_());
        okkotsu.getPersistentData().m_128359_("JJCL_GOJO_POSSESSION_START", Long.toString(start - 6000));
        tick(okkotsu, 1);
        // Ending by time keeps creative mode and removes the Gojo, which is no longer alive nor
        // found by its UUID.
        assertSame(okkotsu, okkotsu.m_8954_());
        assertEquals(GameType.CREATIVE, okkotsu.f_8941_.m_9290_());
        assertFalse(gojo.m_6084_());
        assertNull(level.m_8791_(gojo.m_20148_()));
    }
}
