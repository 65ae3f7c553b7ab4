// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab (plain, for running the mod without the game).
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private final Component displayName;

    public CreativeModeTab(Component displayName) { this.displayName = displayName; }

    public Component getDisplayName() { return displayName; }
}
