// Stand-in for Minecraft 1.20.1 (SRG names), not the game: only what solvenex calls, with plain behaviour.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

/** Holds the advancements that the jujutsucraft data pack and its addon load on this server. */
public class ServerAdvancementManager {
    private static final List<String> JUJUTSUCRAFT = List.of(
            "reverse_cursed_technique_1", "reverse_cursed_technique_2", "mastery_domain_expansion",
            "mastery_open_barrier_type_domain", "anti_open_barrier_type_domain", "mastery_simple_domain",
            "mastery_falling_blossom_emotion", "mastery_domain_amplification", "completely_physically_gifted",
            "observation_of_the_soul", "sorcerer_grade_4", "sorcerer_grade_3", "sorcerer_grade_2_semi",
            "sorcerer_grade_2", "sorcerer_grade_1_semi", "sorcerer_grade_1", "sorcerer_grade_special",
            "fame_4", "fame_3", "fame_2", "fame_1", "fame_special", "skill_dismantle_cut_the_world",
            "skill_deep_concentration", "skill_dismantle_itadori", "advancement_six_eyes", "skill_gojo",
            "battle_kechizu", "battle_eso", "battle_choso");
    private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    /**
     * A fixed set is built here, each advancement with one criterion named after its path plus
     * "_0" (sorcerer_grade_1 gives sorcerer_grade_1_0), whereas Minecraft loads advancements from
     * data packs.
     */
    public ServerAdvancementManager() {
        for (String path : JUJUTSUCRAFT) {
            add(new ResourceLocation("jujutsucraft:" + path), path + "_0");
        }
        add(new ResourceLocation("jjc_white_daitengu_changer:reverse_cursed_technique_output"), "unlocked");
        add(new ResourceLocation("jjc_white_daitengu_changer:brain_break"), "unlocked");
    }

    private void add(ResourceLocation id, String criterion) {
        advancements.put(id, new Advancement(id, List.of(criterion)));
    }

    public Advancement m_136041_(ResourceLocation id) {
        return advancements.get(id);
    }

    public Collection<Advancement> m_136028_() {
        return advancements.values();
    }
}
