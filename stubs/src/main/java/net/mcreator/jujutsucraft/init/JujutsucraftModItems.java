// Stand-in for the MCreator mod jujutsucraft, not that mod: only what solvenex and the host call, with plain behaviour.
package net.mcreator.jujutsucraft.init;

import net.mcreator.jujutsucraft.item.DeathPaintingItem;
import net.mcreator.jujutsucraft.item.ItemMasterSixEyesItem;
import net.mcreator.jujutsucraft.item.SukunaFingerItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class JujutsucraftModItems {
    public static final DeferredRegister<Item> REGISTRY = DeferredRegister.create(ForgeRegistries.ITEMS, "jujutsucraft");
    public static final RegistryObject<Item> ITEM_MASTER_REVERSE_CURSED_TECHNIQUE = master("item_master_reverse_cursed_technique");
    public static final RegistryObject<Item> ITEM_MASTER_DOMAIN_EXPANSION = master("item_master_domain_expansion");
    public static final RegistryObject<Item> ITEM_MASTER_SIMPLE_DOMAIN = master("item_master_simple_domain");
    public static final RegistryObject<Item> ITEM_MASTER_FALLING_BLOSSOM_EMOTION = master("item_master_falling_blossom_emotion");
    public static final RegistryObject<Item> ITEM_MASTER_DOMAIN_AMPLIFICATION = master("item_master_domain_amplification");
    public static final RegistryObject<Item> ITEM_MASTER_PHYSICAL_GIFTED = master("item_master_physical_gifted");
    public static final RegistryObject<Item> ITEM_MASTER_SIX_EYES = REGISTRY.register("item_master_six_eyes", ItemMasterSixEyesItem::new);
    public static final RegistryObject<Item> SUKUNA_FINGER = REGISTRY.register("sukuna_finger", SukunaFingerItem::new);
    public static final RegistryObject<Item> DEATH_PAINTING = REGISTRY.register("death_painting", DeathPaintingItem::new);

    private static RegistryObject<Item> master(String name) {
        return REGISTRY.register(name, () -> new Item(new Item.Properties()));
    }
}
