// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab (plain, for running the mod without the game).
package net.minecraft.world.item;

public class CreativeModeTab {
}
