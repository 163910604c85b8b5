// Stand-in for the MCreator mod jujutsucraft, not that mod: only what solvenex and the host call, with plain behaviour.
package net.mcreator.jujutsucraft.init;

import net.mcreator.jujutsucraft.entity.GojoSatoruEntity;
import net.mcreator.jujutsucraft.entity.GojoSatoruSchoolDaysEntity;
import net.mcreator.jujutsucraft.entity.ItadoriYujiShibuyaEntity;
import net.mcreator.jujutsucraft.entity.SukunaEntity;
import net.mcreator.jujutsucraft.entity.SukunaFushiguroEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class JujutsucraftModEntities {
    public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "jujutsucraft");
    /**
     * Each type here holds only its factory, with no mob category, size or tracking range, unlike
     * Minecraft's EntityType, which its Builder always gives these.
     */
    public static final RegistryObject<EntityType<SukunaEntity>> SUKUNA =
            REGISTRY.register("sukuna", () -> new EntityType<>(SukunaEntity::new));
    public static final RegistryObject<EntityType<SukunaFushiguroEntity>> SUKUNA_FUSHIGURO =
            REGISTRY.register("sukuna_fushiguro", () -> new EntityType<>(SukunaFushiguroEntity::new));
    public static final RegistryObject<EntityType<ItadoriYujiShibuyaEntity>> ITADORI_YUJI_SHIBUYA =
            REGISTRY.register("itadori_yuji_shibuya", () -> new EntityType<>(ItadoriYujiShibuyaEntity::new));
    public static final RegistryObject<EntityType<GojoSatoruEntity>> GOJO_SATORU =
            REGISTRY.register("gojo_satoru", () -> new EntityType<>(GojoSatoruEntity::new));
    public static final RegistryObject<EntityType<GojoSatoruSchoolDaysEntity>> GOJO_SATORU_SCHOOL_DAYS =
            REGISTRY.register("gojo_satoru_school_days", () -> new EntityType<>(GojoSatoruSchoolDaysEntity::new));
}
