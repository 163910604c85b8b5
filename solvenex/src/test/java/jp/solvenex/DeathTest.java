/*
 * Tests two death-related gates. Finishing use of a Death Painting stack is refused until the
 * player holds semi grade 1 and three battle advancements. A Gojo at grade 1 may be revived once
 * and then gains the reverse cursed technique; reviveOne retries on fresh players because revival
 * is random.
 */
package jp.solvenex;

import static jp.solvenex.Play.lastMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Consumer;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Jobs 16 and 17: the Death Painting gate and Gojo's revival. */
class DeathTest {
    @Test
    void deathPaintingNeedsSemiGrade1AndTheThreeBattles() {
        ItemStack painting = new ItemStack(JujutsucraftModItems.DEATH_PAINTING.get(), 2);
        ServerPlayer grade2 = Host.join(1, "sorcerer_grade_2", "battle_kechizu", "battle_eso", "battle_choso");
        // A refusal returns the very same stack with its count still 2 and leaves the blocked
        // notice as the last message.
        assertSame(painting, painting.m_41720_().m_5922_(painting, grade2.m_9236_(), grade2));
        assertEquals(2, painting.m_41613_());
        assertEquals("message.solvenex.blocked.death_painting_requirements", lastMessage(grade2));
        // Two of the three battles are not enough, even at semi grade 1.
        ServerPlayer twoBattles = Host.join(1, "sorcerer_grade_1_semi", "battle_kechizu", "battle_eso");
        painting.m_41720_().m_5922_(painting, twoBattles.m_9236_(), twoBattles);
        assertEquals(2, painting.m_41613_());

        ServerPlayer ready = Host.join(1, "sorcerer_grade_1_semi", "battle_kechizu", "battle_eso", "battle_choso");
        painting.m_41720_().m_5922_(painting, ready.m_9236_(), ready);
        // Success consumes one item, taking the count from 2 to 1.
        assertEquals(1, painting.m_41613_());
    }

    /** Lets grade-1 Gojos die until one is revived; about one death in three is. */
    private static ServerPlayer reviveOne(Consumer<ServerPlayer> death) {
        // At one chance in three, 200 failed deaths in a row have odds near (2/3)^200, about
        // 10^-35.
        for (int attempt = 0; attempt < 200; attempt++) {
            ServerPlayer gojo = Host.join(2, "sorcerer_grade_1");
            death.accept(gojo);
            if (!gojo.m_21224_()) {
                return gojo;
            }
            // A Gojo that stays dead must not have gained the technique, so the technique comes
            // with the revival.
            assertFalse(Host.has(gojo, "reverse_cursed_technique_1"));
        }
        throw new AssertionError("no Gojo was revived in 200 deaths");
    }

    @Test
    void gojoAtGrade1IsRevivedOnceWithReverseCursedTechnique() {
        ServerPlayer totem = reviveOne(gojo -> gojo.m_6469_(new DamageSource(null, null), 100.0F));
        assertTrue(Host.has(totem, "reverse_cursed_technique_1"));
        // After revival, m_21223_ reads 20.0, the two effects have amplifiers 4 and 9, and entity
        // event 35 is recorded. A second lethal hit then kills the player.
        assertEquals(20.0F, totem.m_21223_());
        assertEquals(4, totem.m_21124_(MobEffects.f_19606_).m_19564_());
        assertEquals(9, totem.m_21124_(MobEffects.f_19605_).m_19564_());
        assertTrue(totem.m_9236_().entityEvents.contains(totem.m_20148_() + ":35"));
        totem.m_6469_(new DamageSource(null, null), 100.0F);
        assertTrue(totem.m_21224_());

        ServerPlayer died = reviveOne(gojo -> gojo.m_6667_(new DamageSource(null, null)));
        assertTrue(Host.has(died, "reverse_cursed_technique_1"));

        // Each refused case is retried 20 times, so a wrongly open gate would escape all of them
        // only with odds of (2/3)^20, about 0.0003.
        for (int attempt = 0; attempt < 20; attempt++) {
            ServerPlayer special = Host.join(2, "sorcerer_grade_1", "sorcerer_grade_special");
            special.m_6667_(new DamageSource(null, null));
            assertTrue(special.m_21224_());
            ServerPlayer grade2 = Host.join(2, "sorcerer_grade_2");
            grade2.m_6667_(new DamageSource(null, null));
            assertTrue(grade2.m_21224_());
        }
    }
}
