// Stand-in for Minecraft's net.minecraft.client.DeltaTracker (plain, for running the mod without the game).
package net.minecraft.client;

// How far the current frame is into the game tick.
public interface DeltaTracker {
    DeltaTracker ZERO = runsNormally -> 0.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
