// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterGuiLayersEvent (mod bus, client: mods add HUD layers; the host draws them in order).
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    public record Entry(ResourceLocation id, LayeredDraw.Layer layer) {}

    private final List<Entry> layers = new ArrayList<>();

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        for (Entry e : layers) if (e.id().equals(id)) throw new IllegalArgumentException("Layer already registered: " + id);
        layers.add(new Entry(id, layer));
    }

    public List<Entry> getLayers() { return List.copyOf(layers); }
}
