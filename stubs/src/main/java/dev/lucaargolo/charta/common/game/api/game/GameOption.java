// Stand-in for Charta's GameOption (a lobby option sent to the table as one byte).
package dev.lucaargolo.charta.common.game.api.game;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.*;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public abstract class GameOption<T> {
    private T value;
    private final Component title, description;
    private Consumer<T> consumer;

    protected GameOption(T value, Component title, Component description) {
        this.value = value;
        this.title = title;
        this.description = description;
    }

    public T get() { return value; }

    public void set(T value) {
        this.value = value;
        if (consumer != null) consumer.accept(value);
    }

    public Component getTitle() { return title; }
    public Component getDescription() { return description; }
    protected void setConsumer(Consumer<T> consumer) { this.consumer = consumer; }
    public abstract void fromByte(byte b);
    public abstract Widget getWidget(Consumer<T> consumer, Font font, int width, int height, boolean showcase);
    public record Widget(AbstractWidget widget) {}

    public static class Number extends GameOption<Integer> {
        private final int min, max;

        public Number(int value, int min, int max, Component title, Component description) {
            super(Math.max(min, Math.min(max, value)), title, description);
            this.min = min;
            this.max = max;
        }

        @Override public void set(Integer value) { super.set(Math.max(min, Math.min(max, value))); }
        @Override public void fromByte(byte b) { set((int) b); }

        @Override
        public Widget getWidget(Consumer<Integer> consumer, Font font, int width, int height, boolean showcase) {
            AbstractSliderButton slider = new AbstractSliderButton(0, 0, width, height,
                    getTitle().copy().append(": " + get()), (get() - min) / (double) Math.max(1, max - min)) {
                @Override protected void updateMessage() { setMessage(getTitle().copy().append(": " + Number.this.get())); }
                @Override protected void applyValue() { Number.this.set(Mth.floor(Mth.lerp(value, min, max))); }
            };
            setConsumer(consumer);
            slider.active = !showcase;
            return new Widget(slider);
        }
    }
}
