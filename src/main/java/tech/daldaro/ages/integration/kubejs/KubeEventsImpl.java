package tech.daldaro.ages.integration.kubejs;

import java.util.List;

import net.minecraft.server.MinecraftServer;

/**
 * Posts the {@link AgesKubeEvents}. Only called from {@link KubeBridge} once
 * {@link KubeStages#available()} is true.
 */
final class KubeEventsImpl {

    private KubeEventsImpl() {
    }

    /**
     * KubeBridge calls this only inside an available() check. AgesKubeEvents, whose event classes
     * extend KubeJS types, is therefore only loaded when KubeJS is present.
     */
    static void ageTurned(MinecraftServer server, int from, int to, String name) {
        AgesKubeEvents.postAgeTurned(server, from, to, name);
    }

    static void previewChanged(MinecraftServer server, List<String> previews) {
        AgesKubeEvents.postPreviewChanged(server, previews);
    }
}
