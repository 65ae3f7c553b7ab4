// Stand-in for Minecraft's net.minecraft.client.gui.Font (plain, for running the mod without the game).
package net.minecraft.client.gui;

// The default font's metrics: 9 pixels high, 6 per character as in the ASCII font.
public class Font {
    public final int lineHeight = 9;

    /**
     * Every character is 6 wide here; Minecraft's Font measures each glyph.
     */
    public int width(String text) { return text == null ? 0 : text.length() * 6; }
}
