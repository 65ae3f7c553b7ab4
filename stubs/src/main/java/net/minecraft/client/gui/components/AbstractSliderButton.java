// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractSliderButton (plain, for running the mod without the game).
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

// A slider over 0..1: moving it applies the value and refreshes the label.
public abstract class AbstractSliderButton extends AbstractWidget {
    private static final ResourceLocation SLIDER_SPRITE = ResourceLocation.withDefaultNamespace("widget/slider");
    private static final ResourceLocation HANDLE_SPRITE = ResourceLocation.withDefaultNamespace("widget/slider_handle");
    private static final ResourceLocation HANDLE_HIGHLIGHTED_SPRITE = ResourceLocation.withDefaultNamespace("widget/slider_handle_highlighted");
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    public double getValue() { return value; }

    public ResourceLocation getHandleSprite() { return isHovered && active ? HANDLE_HIGHLIGHTED_SPRITE : HANDLE_SPRITE; }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Minecraft swaps this track sprite for a highlighted one while the slider is focused, but
        // this stub always draws the plain track.
        graphics.blitSprite(SLIDER_SPRITE, getX(), getY(), width, height);
        graphics.blitSprite(getHandleSprite(), getX() + (int) (value * (width - 8)), getY(), 8, height);
        renderScrollingString(graphics, Minecraft.getInstance().font, 2, (active ? 0xFFFFFF : 0xA0A0A0) | (int) Math.ceil(alpha * 255.0F) << 24);
    }

    // Moves the slider; a change applies the value and updates the label.
    public void setValue(double newValue) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, newValue));
        if (old != value) applyValue();
        updateMessage();
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();
}
