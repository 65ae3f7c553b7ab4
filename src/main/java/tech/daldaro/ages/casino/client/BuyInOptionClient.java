/*
 * Builds the buy-in slider for the table options screen on top of BuyInOption. The slider position
 * from 0 to 1 maps linearly onto CasinoBridge.optionMin() to optionMax(). Moving the slider writes
 * the floored value back through set(), and the label shows the option title with the coin amount
 * that CasinoBridge.buyInFor gives for the current value. Through GameOptionAccessor, the option's
 * consumer is replaced so that a value set from elsewhere moves the slider through setTo before it
 * reaches the caller's consumer.
 */
package tech.daldaro.ages.casino.client;

import dev.lucaargolo.charta.common.game.api.game.GameOption;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.NotNull;

import tech.daldaro.ages.casino.BuyInOption;
import tech.daldaro.ages.casino.CasinoBridge;
import tech.daldaro.ages.casino.mixin.GameOptionAccessor;

/**
 * Client-side slice of {@link BuyInOption}: the slider shown in the table options
 * screen.
 */
public final class BuyInOptionClient extends BuyInOption {
    private BuyInOptionClient() {}

    public static BuyInOption create() {
        return new BuyInOptionClient();
    }

    @Override
    public GameOption.Widget getWidget(Consumer<Integer> consumer, Font font, int width, int height, boolean showcase) {
        final int min = CasinoBridge.optionMin(), max = CasinoBridge.optionMax();
        // Clamped to at least 1, so a range where max does not exceed min cannot divide by zero.
        // For example, min = max = 5 gives span 1 and position 0.
        final double span = Math.max(1, max - min);
        final Function<Integer, Component> message =
                v -> getTitle().copy().append(": ").append(CasinoBridge.buyInFor(v) + "c");
        var slider = new AbstractSliderButton(0, 0, width, height,
                message.apply(get()), (get() - min) / span) {
            private static final ResourceLocation HANDLE =
                    ResourceLocation.withDefaultNamespace("widget/slider_handle");

            @Override
            @NotNull
            public ResourceLocation getHandleSprite() {
                // In showcase mode the handle is always the default-namespace slider_handle sprite
                // instead of the one the superclass chooses.
                return showcase ? HANDLE : super.getHandleSprite();
            }

            @Override
            protected void updateMessage() { setMessage(message.apply(BuyInOptionClient.this.get())); }

            @Override
            protected void applyValue() { BuyInOptionClient.this.set(Mth.floor(Mth.lerp(value, min, max))); }

            /** Update value + label WITHOUT running {@link #applyValue}. */
            void setTo(double v) {
                // Bypasses applyValue, so syncing from the consumer does not write the value back
                // through set() again.
                this.value = v;
                this.updateMessage();
            }

            @Override
            protected void renderScrollingString(@NotNull GuiGraphics g,
                                                 @NotNull Font f, int w, int color) {
                // The label colour is forced to white, keeping only the widget alpha as the top
                // byte: alpha 0.5 gives ceil(127.5) = 128, so the colour is 0x80FFFFFF.
                super.renderScrollingString(g, f, w, 0xFFFFFF | Mth.ceil(this.alpha * 255.0F) << 24);
            }
        };
        slider.setTooltip(Tooltip.create(getDescription()));
        // When the option value is set, reflect it on the slider so the displayed buy-in stays in sync.
        ((GameOptionAccessor) (Object) this).ages$setConsumer(v -> {
            // Uses the same offset and span as the initial position, so a value of 30 on 10..50
            // puts the handle at 0.5.
            slider.setTo((v - min) / span);
            consumer.accept(v);
        });
        // The showcase slider is view-only.
        slider.active = !showcase;
        return new GameOption.Widget(slider);
    }
}
