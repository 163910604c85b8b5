// Stand-in for Minecraft 1.20.1 (SRG names), not the game: only what solvenex calls, with plain behaviour.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class Level implements LevelAccessor {
    private final MinecraftServer server;
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    /** Entity events sent to clients, as "uuid:event". */
    public final List<String> entityEvents = new ArrayList<>();
    private long gameTime;

    public Level(MinecraftServer server) {
        this.server = server;
    }

    public boolean m_5776_() {
        return false;
    }

    public void m_7605_(Entity entity, byte event) {
        entityEvents.add(entity.m_20148_() + ":" + event);
    }

    public List<ServerPlayer> m_6907_() {
        return players;
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    public long m_46467_() {
        return gameTime;
    }

    public boolean m_7967_(Entity entity) {
        entity.setLevel(this);
        entities.put(entity.m_20148_(), entity);
        if (entity instanceof ServerPlayer player && !players.contains(player)) {
            players.add(player);
        }
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.m_20148_());
        players.remove(entity);
    }

    /** One game tick: the clock moves on and every entity in the level ticks. */
    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entities.values())) {
            entity.m_8119_();
        }
    }
}
