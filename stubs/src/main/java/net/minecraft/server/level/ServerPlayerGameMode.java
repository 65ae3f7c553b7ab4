// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode (plain, for running the mod without the game).
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public boolean changeGameModeForPlayer(GameType mode) {
        boolean changed = mode != gameModeForPlayer;
        // Only the mode is stored, while the game also updates the player's abilities and tells
        // clients of the change.
        gameModeForPlayer = mode;
        return changed;
    }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }
}
