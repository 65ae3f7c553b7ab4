// Stand-in for Minecraft's net.minecraft.network.chat.ComponentContents (plain, for running the mod without the game).
package net.minecraft.network.chat;

public interface ComponentContents {
    String resolve();
}
