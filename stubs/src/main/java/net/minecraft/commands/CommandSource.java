// Stand-in for Minecraft's net.minecraft.commands.CommandSource (plain, for running the mod without the game).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);
}
