// Stand-in for Minecraft's net.minecraft.server.packs.repository.PackSource (plain, for running the mod without the game).
package net.minecraft.server.packs.repository;

/**
 * Here a plain enum, while in Minecraft PackSource is an interface.
 */
public enum PackSource { DEFAULT, BUILT_IN, WORLD }
