// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractWidget (plain, for running the mod without the game).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractWidget {
    /**
     * The position is fixed here, whereas Minecraft's widgets can be moved with setX and setY.
     */
    private final int x;
    private final int y;
    protected int width;
    protected int height;
    private Component message;
    @Nullable private Tooltip tooltip;
    public boolean active = true;
    public boolean visible = true;
    protected float alpha = 1.0F;
    protected boolean isHovered;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public void setTooltip(@Nullable Tooltip tooltip) { this.tooltip = tooltip; }
    @Nullable public Tooltip getTooltip() { return tooltip; }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        isHovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        renderWidget(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    // The message, clipped to the widget's inner width and centred.
    protected void renderScrollingString(GuiGraphics graphics, Font font, int margin, int color) {
        // Minecraft scrolls an overlong message sideways over time instead of cutting characters
        // off its end.
        String text = message.getString();
        int room = width - margin * 2;
        while (font.width(text) > room && !text.isEmpty()) text = text.substring(0, text.length() - 1);
        graphics.drawString(font, text, x + margin + (room - font.width(text)) / 2, y + (height - font.lineHeight) / 2 + 1, color);
    }
}
