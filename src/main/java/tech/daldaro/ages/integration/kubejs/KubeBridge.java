package tech.daldaro.ages.integration.kubejs;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import tech.daldaro.ages.Ages;
import tech.daldaro.ages.registry.AgesAttachments;
import tech.daldaro.ages.server.AgeTurn;
import tech.daldaro.ages.server.AgesServer;
import tech.daldaro.ages.state.AgesState;
import tech.daldaro.ages.state.PlayerData;
import tech.daldaro.ages.tiers.Gate;
import tech.daldaro.ages.tiers.Tier;

/**
 * Mirrors the Ages state into KubeJS stages and posts the Ages KubeJS events.
 *
 * <p>Each player gets {@code age:<n>} for every reached age, {@code tier:<id>} for
 * every open tier, {@code capstone:<age>} for credited capstones, and
 * {@code boss:}, {@code event:} and {@code warzone:} stages for their credits and
 * fired server events. Everything here is a no-op when KubeJS isn't loaded.
 */
public final class KubeBridge implements AgeTurn.Listener {

    private KubeBridge() {
    }

    /**
     * Registers the bridge as an age-turn listener.
     */
    public static void init() {
        // The only instance, and it is stateless. Calling init twice would register two listeners
        // and double every push and event.
        AgeTurn.addListener(new KubeBridge());
    }

    // Listener callbacks.

    @Override
    public void afterReload(MinecraftServer server, int fromAge, int toAge) {
        // Pushes before posting, so ageTurned handlers already see the new stages.
        pushAll(server);
        // Tell scripts about the turn.
        if (KubeStages.available()) {
            KubeEventsImpl.ageTurned(server, fromAge, toAge, AgesServer.tables().age(toAge).name());
        }
    }

    @Override
    public void previewsChanged(MinecraftServer server) {
        pushAll(server);
        // Tell scripts the current open previews.
        if (KubeStages.available()) {
            // A snapshot, so later changes to openPreviews don't reach scripts holding this event.
            KubeEventsImpl.previewChanged(server, List.copyOf(AgesServer.state(server).openPreviews));
        }
    }

    // The push.

    /**
     * Pushes stages to every online player.
     */
    public static void pushAll(MinecraftServer server) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            push(p);
        }
    }

    /**
     * Brings this player's KubeJS stages in line with the Ages state and records the
     * stages it manages in the player's stage mirror.
     */
    public static void push(ServerPlayer player) {
        // Returns before reading any state, so a missing KubeJS costs nothing per player.
        if (!KubeStages.available()) {
            return;
        }
        MinecraftServer server = player.server;
        AgesState state = AgesServer.state(server);
        Gate.View view = AgesServer.view(server);

        // The stages this player should hold now: reached ages, open tiers and
        // credited capstones.
        Set<String> wanted = new LinkedHashSet<>();
        // Every reached age, inclusive. Current age 3 gives age:MIN_AGE through age:3.
        for (int n = AgesState.MIN_AGE; n <= state.currentAge; n++) {
            wanted.add("age:" + n);
        }
        for (Tier t : AgesServer.index().tiers().values()) {
            if (Gate.isTierOpen(t, view)) {
                wanted.add("tier:" + t.id());
            }
        }
        for (var e : state.capstoneCredit.entrySet()) {
            if (e.getValue().contains(player.getUUID())) {
                wanted.add("capstone:" + e.getKey());
            }
        }

        // Per-player credits and server-wide events.
        PlayerData data = AgesAttachments.get(player);
        for (String b : data.bossCredit()) {
            wanted.add("boss:" + b); // boss defeat credit, per boss id
        }
        // Server-wide events and the player's own event credits share the event: prefix. The set
        // keeps one entry for a name found in both.
        for (String e : state.serverEvents) {
            wanted.add("event:" + e); // a server-wide event that has fired
        }
        for (String e : data.eventCredit()) {
            wanted.add("event:" + e);
        }
        for (String w : data.warzoneCredit()) {
            wanted.add("warzone:" + w); // warzone credit, per warzone id
        }

        // Add what is wanted but missing from the player's current stages.
        Set<String> had = data.stagesMirror();
        List<String> add = new ArrayList<>();
        List<String> remove = new ArrayList<>();
        Set<String> present = KubeStages.all(player);
        // Compared against the player's actual stages, not the mirror, so a wanted stage removed
        // by another source is added back.
        for (String s : wanted) {
            if (!present.contains(s)) {
                add.add(s);
            }
        }
        for (String s : had) {
            // Only remove stages this bridge recorded in the mirror earlier that are no
            // longer wanted; stages it never recorded are left alone.
            if (!wanted.contains(s) && present.contains(s)) {
                remove.add(s);
            }
        }
        // Applies before saving the mirror.
        KubeStages.apply(player, add, remove);
        // Record the managed stages after applying them.
        if (!wanted.equals(had)) {
            // Writes the attachment only when the managed set changed.
            AgesAttachments.set(player, data.withStagesMirror(wanted));
        }
        if (!add.isEmpty() || !remove.isEmpty()) {
            Ages.LOG.debug("[stages] {}: +{} -{}", player.getGameProfile().getName(), add, remove);
        }
    }
}
