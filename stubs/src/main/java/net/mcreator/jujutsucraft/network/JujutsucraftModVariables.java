// Stand-in for the MCreator mod jujutsucraft, not that mod: only what solvenex and the host call, with plain behaviour.
package net.mcreator.jujutsucraft.network;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;

public class JujutsucraftModVariables {
    /** Attached to every player, as the mod's capability provider does. */
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY =
            new Capability<>(holder -> holder instanceof Player ? new PlayerVariables() : null);

    public static class PlayerVariables {
        public double PlayerCurseTechnique;
        public double PlayerCurseTechnique2;
        public double PlayerSelectCurseTechnique;
        public double PlayerProfession;
        public boolean FlagSixEyes;
        public boolean flag_sukuna;
        public ItemStack BodyItem = ItemStack.EMPTY;
        /** How often the variables were sent to the client. */
        public int syncs;

        public void syncPlayerVariables(Entity entity) {
            syncs++;
        }
    }
}
