// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache, ChunkMap and DistanceManager (plain, for running the mod without the game).
package net.minecraft.server.level;

// In the plain world every chunk is loaded and every entity ticks.
public class ServerChunkCache {
    public final ChunkMap chunkMap = new ChunkMap();

    public static class ChunkMap {
        private final DistanceManager distanceManager = new DistanceManager();

        public DistanceManager getDistanceManager() { return distanceManager; }
    }

    public static class DistanceManager {
        /**
         * Always true here, unlike Minecraft's check against chunk tickets.
         */
        public boolean inEntityTickingRange(long chunkPos) { return true; }
    }
}
