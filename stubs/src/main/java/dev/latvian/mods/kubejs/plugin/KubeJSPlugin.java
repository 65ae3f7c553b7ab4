// Stand-in for KubeJS's KubeJSPlugin (a mod's hook into KubeJS; listed in kubejs.plugins.txt).
package dev.latvian.mods.kubejs.plugin;

import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.script.BindingRegistry;

public interface KubeJSPlugin {
    default void registerEvents(EventGroupRegistry registry) {}
    default void registerBindings(BindingRegistry bindings) {}
    default void registerClasses(ClassFilter filter) {}
}
