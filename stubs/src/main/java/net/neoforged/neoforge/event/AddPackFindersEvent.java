// Stand-in for NeoForge's net.neoforged.neoforge.event.AddPackFindersEvent (mod bus: mods add built-in packs; the host reads the requests).
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class AddPackFindersEvent extends Event implements IModBusEvent {
    // The folder <path> under the resources of the pack location's namespace.
    public record PackRequest(ResourceLocation packLocation, PackType packType, Component packNameDisplay,
            PackSource packSource, boolean alwaysActive, Pack.Position packPosition) {}

    private final PackType packType;
    private final List<PackRequest> requests = new ArrayList<>();

    public AddPackFindersEvent(PackType packType) { this.packType = packType; }

    public PackType getPackType() { return packType; }

    public void addPackFinders(ResourceLocation packLocation, PackType packType, Component packNameDisplay,
            PackSource packSource, boolean alwaysActive, Pack.Position packPosition) {
        if (packType == this.packType) {
            requests.add(new PackRequest(packLocation, packType, packNameDisplay, packSource, alwaysActive, packPosition));
        }
    }

    public List<PackRequest> getRequests() { return List.copyOf(requests); }
}
