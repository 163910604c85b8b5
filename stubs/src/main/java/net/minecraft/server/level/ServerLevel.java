// Stand-in for Minecraft 1.20.1 (SRG names), not the game: only what solvenex calls, with plain behaviour.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final Set<Long> forcedChunks = new HashSet<>();
    /** Particles sent, counted one per call. */
    public int particlesSent;

    public ServerLevel(MinecraftServer server) {
        super(server);
    }

    public Entity m_8791_(UUID uuid) {
        return entities.get(uuid);
    }

    public Iterable<Entity> m_8583_() {
        return entities.values();
    }

    /**
     * This only records the flag; Minecraft also loads the chunk.
     */
    public boolean m_8602_(int chunkX, int chunkZ, boolean add) {
        long key = chunkKey(chunkX, chunkZ);
        return add ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    public boolean isChunkForced(int chunkX, int chunkZ) {
        return forcedChunks.contains(chunkKey(chunkX, chunkZ));
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }

    /**
     * This sends nothing and returns count, unlike Minecraft, which returns the number of players
     * it reached.
     */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        particlesSent++;
        return count;
    }
}
