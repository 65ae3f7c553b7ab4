// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory (plain, for running the mod without the game).
package net.minecraft.world.entity;

/**
 * Holds only three of Minecraft's mob categories.
 */
public enum MobCategory { MONSTER, CREATURE, MISC }
