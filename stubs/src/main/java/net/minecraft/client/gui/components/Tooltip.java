// Stand-in for Minecraft's net.minecraft.client.gui.components.Tooltip (plain, for running the mod without the game).
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public record Tooltip(Component message) {
    public static Tooltip create(Component message) { return new Tooltip(message); }

    /**
     * toString gives the message text here, not Object's default.
     */
    @Override
    public String toString() { return message.getString(); }
}
