// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.Structure (plain, for running the mod without the game).
package net.minecraft.world.level.levelgen.structure;

/** A kind of structure (a village, a stronghold); instances live in the structure registry. */
public class Structure {}
