// Part of the stand-in host, not of Minecraft or Forge: it does the loader's and the game's part around the mod.
package standin;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/** Loads the mods as Forge does, then runs one server with one level. */
public final class Host {
    /** The @Mod classes, in load order: the mod that solvenex builds on, then solvenex. */
    private static final String[] MODS = {"net.mcreator.jujutsucraft.JujutsucraftMod", "jp.solvenex.SolveNex"};
    private static MinecraftServer server;

    private Host() {
    }

    /** Constructs each mod, fires registration on their buses and starts the server; once. */
    public static synchronized MinecraftServer start() {
        if (server != null) {
            return server;
        }
        List<IEventBus> buses = new ArrayList<>();
        for (String name : MODS) {
            try {
                Class<?> modClass = Class.forName(name);
                if (!modClass.isAnnotationPresent(Mod.class)) {
                    throw new IllegalStateException(name + " is no @Mod class");
                }
                buses.add(FMLJavaModLoadingContext.begin().getModEventBus());
                modClass.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod " + name, e);
            }
        }
        for (IForgeRegistry<?> registry : List.of(ForgeRegistries.ITEMS, ForgeRegistries.MOB_EFFECTS,
                ForgeRegistries.ENTITY_TYPES, ForgeRegistries.PARTICLE_TYPES)) {
            RegisterEvent event = new RegisterEvent(registry);
            buses.forEach(bus -> bus.post(event));
        }
        server = new MinecraftServer();
        return server;
    }

    /**
     * A player joins with the given technique and the jujutsucraft advancements its save holds;
     * they are loaded as the game loads a save, not awarded.
     */
    public static ServerPlayer join(double technique, String... advancements) {
        MinecraftServer server = start();
        ServerPlayer player = new ServerPlayer(server, server.m_129783_());
        variables(player).PlayerCurseTechnique = technique;
        for (String path : advancements) {
            Advancement advancement = advancement(path);
            if (advancement == null) {
                throw new IllegalArgumentException("Unknown advancement " + path);
            }
            advancement.criteria().forEach(player.m_8960_().m_135996_(advancement)::m_8196_);
        }
        server.m_6846_().m_11261_(player);
        return player;
    }

    public static JujutsucraftModVariables.PlayerVariables variables(ServerPlayer player) {
        return player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve().orElseThrow();
    }

    /** The advancement by id; a bare path means the jujutsucraft namespace. Null if unknown. */
    public static Advancement advancement(String id) {
        return start().m_129889_().m_136041_(new ResourceLocation(id.contains(":") ? id : "jujutsucraft:" + id));
    }

    /** Whether the player holds the advancement. */
    public static boolean has(ServerPlayer player, String id) {
        Advancement advancement = advancement(id);
        return advancement != null && player.m_8960_().m_135996_(advancement).m_8193_();
    }
}
