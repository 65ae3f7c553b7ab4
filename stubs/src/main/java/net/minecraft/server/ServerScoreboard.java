// Stand-in for Minecraft's net.minecraft.server.ServerScoreboard (plain, for running the mod without the game).
package net.minecraft.server;

import net.minecraft.world.scores.Scoreboard;

/**
 * Sends no packets, unlike Minecraft's ServerScoreboard, which sends score and objective changes
 * to players.
 */
public class ServerScoreboard extends Scoreboard {
}
