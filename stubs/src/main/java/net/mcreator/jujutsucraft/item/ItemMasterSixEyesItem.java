// Stand-in for the MCreator mod jujutsucraft, not that mod: only what solvenex and the host call, with plain behaviour.
package net.mcreator.jujutsucraft.item;

import net.minecraft.world.item.Item;

public class ItemMasterSixEyesItem extends Item {
    public ItemMasterSixEyesItem() {
        super(new Item.Properties());
    }
}
