// Stand-in for Minecraft's net.minecraft.network.chat.Style (plain, for running the mod without the game).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

/** Immutable text style: RGB colour, bold, italic, click and hover events (the formats the mod uses). Unset fields inherit. */
public record Style(@Nullable Integer color, @Nullable Boolean bold, @Nullable Boolean italic,
                    @Nullable ClickEvent clickEvent, @Nullable HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, null, null, null, null);

    public Style withColor(@Nullable Integer rgb) { return new Style(rgb, bold, italic, clickEvent, hoverEvent); }

    public Style withColor(ChatFormatting f) { return withColor(f.getColor()); }

    public Style withBold(@Nullable Boolean b) { return new Style(color, b, italic, clickEvent, hoverEvent); }

    public Style withItalic(@Nullable Boolean b) { return new Style(color, bold, b, clickEvent, hoverEvent); }

    public Style withClickEvent(@Nullable ClickEvent e) { return new Style(color, bold, italic, e, hoverEvent); }

    public Style withHoverEvent(@Nullable HoverEvent e) { return new Style(color, bold, italic, clickEvent, e); }

    /** A colour replaces the colour; BOLD and ITALIC turn on; RESET clears everything; other formats are not kept. */
    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case RESET -> EMPTY;
            default -> f.isColor() ? withColor(f) : this;
        };
    }
}
