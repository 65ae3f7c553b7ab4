// Stand-in for Minecraft's net.minecraft.network.chat.Component (plain, for running the mod without the game).
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import org.jetbrains.annotations.Nullable;

/**
 * copy rebuilds every sibling recursively, whereas the game's copy puts the same sibling objects
 * into a new list.
 */
public interface Component extends Message {
    ComponentContents getContents();

    Style getStyle();

    List<Component> getSiblings();

    @Override
    default String getString() {
        StringBuilder b = new StringBuilder(getContents().resolve());
        for (Component sibling : getSiblings()) b.append(sibling.getString());
        return b.toString();
    }

    default MutableComponent copy() {
        MutableComponent c = MutableComponent.create(getContents()).setStyle(getStyle());
        for (Component sibling : getSiblings()) c.append(sibling.copy());
        return c;
    }

    static MutableComponent literal(String text) { return MutableComponent.create(new PlainTextContents(text)); }

    static MutableComponent translatable(String key, Object... args) { return translatableWithFallback(key, null, args); }

    static MutableComponent translatableWithFallback(String key, @Nullable String fallback, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, fallback, args));
    }

    static MutableComponent empty() { return literal(""); }
}
