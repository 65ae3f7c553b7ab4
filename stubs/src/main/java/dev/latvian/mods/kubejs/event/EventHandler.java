// Stand-in for KubeJS's EventHandler (one script event: scripts listen, Java posts).
package dev.latvian.mods.kubejs.event;

import dev.latvian.mods.kubejs.script.*;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.mozilla.javascript.*;

public final class EventHandler {
    public final EventGroup group;
    public final String name;
    public final ScriptType scriptType;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private record Listener(ScriptManager manager, Function function, Scriptable scope) {}

    EventHandler(EventGroup group, String name, ScriptType scriptType) {
        this.group = group;
        this.name = name;
        this.scriptType = scriptType;
    }

    public boolean hasListeners() { return !listeners.isEmpty(); }
    public void listen(ScriptManager manager, Function function, Scriptable scope) { listeners.add(new Listener(manager, function, scope)); }
    public void clearListeners(ScriptManager manager) { listeners.removeIf(l -> l.manager() == manager); }

    /**
     * Returns nothing here, while KubeJS's EventHandler.post gives an EventResult that tells
     * whether a listener cancelled the event; a listener's return value is ignored in this stub.
     */
    public void post(Object event) {
        for (Listener l : listeners) l.manager().call(this, l.function(), l.scope(), event);
    }

    @Override public String toString() { return group.name() + "." + name; }
}
