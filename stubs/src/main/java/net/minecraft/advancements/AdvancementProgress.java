// Stand-in for Minecraft 1.20.1 (SRG names), not the game: only what solvenex calls, with plain behaviour.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {
    private final List<String> criteria;
    private final Set<String> obtained = new HashSet<>();

    public AdvancementProgress(List<String> criteria) {
        this.criteria = criteria;
    }

    public boolean m_8193_() {
        return !criteria.isEmpty() && obtained.containsAll(criteria);
    }

    public Iterable<String> m_8219_() {
        List<String> remaining = new ArrayList<>(criteria);
        remaining.removeAll(obtained);
        return remaining;
    }

    /** Marks a criterion obtained, as a save file loads it; false if unknown or already held. */
    public boolean m_8196_(String criterion) {
        return criteria.contains(criterion) && obtained.add(criterion);
    }

    public boolean m_8209_(String criterion) {
        return obtained.remove(criterion);
    }
}
