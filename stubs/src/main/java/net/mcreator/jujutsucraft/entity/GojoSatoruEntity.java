// Stand-in for the MCreator mod jujutsucraft, not that mod: only what solvenex and the host call, with plain behaviour.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GojoSatoruEntity extends Mob {
    public GojoSatoruEntity(EntityType<GojoSatoruEntity> type, Level level) {
        super(type, level);
    }
}
