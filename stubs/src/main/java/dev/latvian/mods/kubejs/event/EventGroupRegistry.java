// Stand-in for KubeJS's EventGroupRegistry (plugins register their event groups here).
package dev.latvian.mods.kubejs.event;

import java.util.*;

public final class EventGroupRegistry {
    public final Set<EventGroup> groups = new LinkedHashSet<>();
    public void register(EventGroup group) { groups.add(group); }
}
