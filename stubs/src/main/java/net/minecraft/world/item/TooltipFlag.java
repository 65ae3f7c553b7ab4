// Stand-in for Minecraft's net.minecraft.world.item.TooltipFlag (plain, for running the mod without the game).
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();
}
