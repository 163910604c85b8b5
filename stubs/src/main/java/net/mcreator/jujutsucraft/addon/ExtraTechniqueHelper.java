// Stand-in for the jujutsucraft addon, not the addon: present so that solvenex takes its addon paths.
package net.mcreator.jujutsucraft.addon;

public class ExtraTechniqueHelper {
    public static boolean isExtraTechniqueActive(Object entity) {
        return false;
    }
}
