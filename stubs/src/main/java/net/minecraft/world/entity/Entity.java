// Stand-in for Minecraft 1.20.1 (SRG names), not the game: only what solvenex calls, with plain behaviour.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public class Entity {
    protected Level level;
    private final UUID uuid = UUID.randomUUID();
    private final CompoundTag persistentData = new CompoundTag();
    private final Map<Capability<?>, Object> capabilities = new HashMap<>();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private boolean shiftKeyDown;
    private boolean removed;
    public int tickCount;

    public Entity(EntityType<?> type, Level level) {
        this.level = level;
    }

    /** Forge's persistent data: the same tag on every call. */
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    /** Forge's capability lookup; the capability makes this entity's instance on first use. */
    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        Object value = capabilities.computeIfAbsent(capability, c -> c.create(this));
        return value == null ? LazyOptional.empty() : LazyOptional.of((T) value);
    }

    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public float m_146908_() {
        return yRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_6027_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    public UUID m_20148_() {
        return uuid;
    }

    public boolean m_6084_() {
        return !removed;
    }

    public void m_146870_() {
        removed = true;
        if (level != null) {
            level.removeEntity(this);
        }
    }

    public MinecraftServer m_20194_() {
        return level == null ? null : level.m_7654_();
    }

    /**
     * Permission is always 0 here, even for players; in Minecraft, an operator's source carries
     * the operator's permission level.
     */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, 0);
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void m_20260_(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean m_5833_() {
        return false;
    }

    /**
     * The size is fixed for every entity, since the constructor ignores the type; Minecraft sizes
     * each entity by its type.
     */
    public float m_20205_() {
        return 0.6F;
    }

    public float m_20206_() {
        return 1.8F;
    }

    /**
     * This only counts ticks; Minecraft's tick also runs movement, fire and other base upkeep.
     */
    public void m_8119_() {
        tickCount++;
    }
}
