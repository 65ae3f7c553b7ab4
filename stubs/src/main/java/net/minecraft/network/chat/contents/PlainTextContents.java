// Stand-in for Minecraft's net.minecraft.network.chat.contents.PlainTextContents (plain, for running the mod without the game).
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record PlainTextContents(String text) implements ComponentContents {
    @Override
    public String resolve() { return text; }
}
