// Stand-in for the jujutsucraft addon, not the addon: present so that solvenex takes its addon paths.
package net.mcreator.jujutsucraft.addon.ryusei;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class RyuseiRuntime {
    private static final Set<Object> ACTIVE = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    public static boolean isActive(Object entity) {
        return ACTIVE.contains(entity);
    }

    public static void setActive(Object entity, boolean active) {
        if (active) {
            ACTIVE.add(entity);
        } else {
            ACTIVE.remove(entity);
        }
    }
}
