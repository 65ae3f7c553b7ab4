// Stand-in for KubeJS's EventGroup (a named group of script events, e.g. AgesEvents).
package dev.latvian.mods.kubejs.event;

import dev.latvian.mods.kubejs.script.ScriptType;
import java.util.*;
import java.util.function.Supplier;

public record EventGroup(String name, List<EventHandler> handlers) {
    public static EventGroup of(String name) { return new EventGroup(name, new ArrayList<>()); }

    /**
     * This stub ignores eventType, unlike KubeJS.
     */
    public EventHandler server(String name, Supplier<Class<?>> eventType) {
        EventHandler h = new EventHandler(this, name, ScriptType.SERVER);
        handlers.add(h);
        return h;
    }
}
