package tech.daldaro.ages.integration.kubejs;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventHandler;
import dev.latvian.mods.kubejs.server.ServerKubeEvent;

import java.util.List;

import net.minecraft.server.MinecraftServer;

/**
 * The Ages KubeJS events, declared at server scope in the {@code AgesEvents} group.
 * They are posted from {@link KubeBridge} through {@link KubeEventsImpl}.
 */
public interface AgesKubeEvents {
    /**
     * Scripts use this group name, so renaming it breaks their handlers.
     */
    EventGroup GROUP = EventGroup.of("AgesEvents");

    /** Posted after the server turns to a new age. */
    EventHandler AGE_TURNED = GROUP.server("ageTurned", () -> AgeTurned.class);

    /** Posted when the open previews change. */
    EventHandler PREVIEW_CHANGED = GROUP.server("previewChanged", () -> PreviewChanged.class);

    /**
     * The payload for {@link #AGE_TURNED}.
     */
    class AgeTurned extends ServerKubeEvent {
        /** The previous age. */
        public final int fromAge;
        /** The new age. */
        public final int toAge;
        /** The new age's name. */
        public final String name;

        public AgeTurned(MinecraftServer server, int fromAge, int toAge, String name) {
            super(server);
            this.fromAge = fromAge;
            this.toAge = toAge;
            this.name = name;
        }

        public int getFromAge() { return fromAge; }
        public int getToAge() { return toAge; }
        public String getName() { return name; }
    }

    /**
     * The payload for {@link #PREVIEW_CHANGED}: the full list of open previews.
     */
    class PreviewChanged extends ServerKubeEvent {
        /** The open previews. */
        public final List<String> openPreviews;

        public PreviewChanged(MinecraftServer server, List<String> openPreviews) {
            super(server);
            // Stored as given. KubeBridge passes a List.copyOf snapshot, so later preview changes
            // don't show through.
            this.openPreviews = openPreviews;
        }

        public List<String> getOpenPreviews() { return openPreviews; }
    }

    /** Fire {@link #AGE_TURNED} if anyone listens. No-op otherwise. */
    static void postAgeTurned(MinecraftServer server, int from, int to, String name) {
        // When no script listens, no event object is built.
        if (AGE_TURNED.hasListeners()) {
            AGE_TURNED.post(new AgeTurned(server, from, to, name));
        }
    }

    /** Fire {@link #PREVIEW_CHANGED} if anyone listens. No-op otherwise. */
    static void postPreviewChanged(MinecraftServer server, List<String> previews) {
        if (PREVIEW_CHANGED.hasListeners()) {
            PREVIEW_CHANGED.post(new PreviewChanged(server, previews));
        }
    }
}
