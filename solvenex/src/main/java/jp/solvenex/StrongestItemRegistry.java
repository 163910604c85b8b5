/*
 * Declares the deferred item register for the solvenex namespace with one entry, and attaches it
 * to the mod event bus so the item is created when item registration runs.
 */
package jp.solvenex;

import net.minecraft.world.item.Item;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class StrongestItemRegistry {
    public static final DeferredRegister<Item> REGISTRY = DeferredRegister.create(ForgeRegistries.ITEMS, "solvenex");
    /**
     * A lazy handle: the item is available from it only after bootstrap has attached REGISTRY and
     * registration has fired.
     */
    public static final RegistryObject<Item> SHIJOU_SAIKYOU = REGISTRY.register("shijou_saikyou", StrongestItem::new);

    private StrongestItemRegistry() {
    }

    public static void bootstrap() {
        // Call this during mod construction, while the loading context can still supply this mod's
        // event bus.
        REGISTRY.register(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
