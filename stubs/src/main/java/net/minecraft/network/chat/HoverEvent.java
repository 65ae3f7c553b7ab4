// Stand-in for Minecraft's net.minecraft.network.chat.HoverEvent (plain, for running the mod without the game).
package net.minecraft.network.chat;

import java.util.Objects;
import org.jetbrains.annotations.Nullable;

/**
 * Only the show_text action exists here; the game also has hover actions for items and entities.
 */
public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getValue(Action<T> wanted) { return action == wanted ? (T) value : null; }

    @Override
    public boolean equals(Object o) { return o instanceof HoverEvent h && h.action == action && Objects.equals(h.value, value); }

    @Override
    public int hashCode() { return Objects.hashCode(value); }

    public static final class Action<T> {
        public static final Action<Component> SHOW_TEXT = new Action<>();
    }
}
