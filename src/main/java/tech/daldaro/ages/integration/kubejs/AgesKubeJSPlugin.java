package tech.daldaro.ages.integration.kubejs;

import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.plugin.ClassFilter;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.script.BindingRegistry;

/**
 * KubeJS plugin: registers the Ages event group, the {@code Ages} binding, and
 * allows scripts to use the classes of this package.
 */
public class AgesKubeJSPlugin implements KubeJSPlugin {

    @Override
    public void registerEvents(EventGroupRegistry registry) {
        registry.register(AgesKubeEvents.GROUP);
    }

    @Override
    public void registerBindings(BindingRegistry bindings) {
        // Client scripts get the synced client view, server scripts the live server state.
        bindings.add("Ages", bindings.type().isClient() ? AgesBinding.CLIENT : AgesBinding.SERVER);
    }

    @Override
    public void registerClasses(ClassFilter filter) {
        // Allows by package name. A class moved out of this package is no longer reachable from
        // scripts.
        filter.allow("tech.daldaro.ages.integration.kubejs");
    }
}
