// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics (plain, for running the mod without the game).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

// A frame being drawn: every call is recorded as one readable line in calls.
public class GuiGraphics {
    /**
     * Nothing is drawn here; each call only adds a line to calls, unlike Minecraft.
     */
    public final List<String> calls = new ArrayList<>();

    private static String hex(int color) { return String.format("#%08X", color); }

    // Draws text with a shadow; returns the x just after it.
    public int drawString(Font font, String text, int x, int y, int color) {
        calls.add("text \"" + text + "\" at " + x + "," + y + " " + hex(color));
        return x + font.width(text) + 1;
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        calls.add("fill " + Math.min(x1, x2) + "," + Math.min(y1, y2) + " to " + Math.max(x1, x2) + "," + Math.max(y1, y2) + " " + hex(color));
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        calls.add("sprite " + sprite + " at " + x + "," + y + " " + width + "x" + height);
    }
}
