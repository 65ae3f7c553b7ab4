/*
 * Connects the mod's saved state and subsystems to NeoForge server events. Data loaders are
 * registered on each resource reload, the tier index is rebuilt when tags update, and the ages
 * state is pushed to clients after every datapack sync. Server start loads and reports the saved
 * AgesState, starts the subsystems and writes the state file; server stop records last-seen times
 * and writes the file again. Login and logout update both the shared AgesState and the player's
 * attachment. A static tick counter drives a five-minute last-seen refresh and a one-minute
 * cadence for ascension, wheel, secrets and the state-file write.
 */
package tech.daldaro.ages.server;

import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import tech.daldaro.ages.Ages;
import tech.daldaro.ages.ascension.Ascension;
import tech.daldaro.ages.ascension.BossScaling;
import tech.daldaro.ages.ascension.Vote;
import tech.daldaro.ages.casino.Casino;
import tech.daldaro.ages.client.ClientAgesState;
import tech.daldaro.ages.config.AgesConfig;
import tech.daldaro.ages.counters.Counters;
import tech.daldaro.ages.gates.AdvancementGate;
import tech.daldaro.ages.gates.RecipeStages;
import tech.daldaro.ages.herald.Herald;
import tech.daldaro.ages.herald.HeraldHttp;
import tech.daldaro.ages.integration.kubejs.KubeBridge;
import tech.daldaro.ages.log.EventLog;
import tech.daldaro.ages.net.AgesNetwork;
import tech.daldaro.ages.registry.AgesAttachments;
import tech.daldaro.ages.secrets.Secrets;
import tech.daldaro.ages.state.AgesState;
import tech.daldaro.ages.state.PlayerData;
import tech.daldaro.ages.tiers.TierTables;
import tech.daldaro.ages.warzone.Extraction;
import tech.daldaro.ages.wheel.Wheel;

/**
 * The server lifecycle event handlers: data loaders, datapack sync, server start and stop,
 * player login and logout, and the server tick clock.
 */
@EventBusSubscriber(modid = "daldaro")
public final class ServerEvents {
    /** The minute cadence: ascension, wheel, secrets and the state file. */
    private static final int SNAPSHOT_INTERVAL_TICKS = 20 * 60;

    /** The last-seen refresh interval: every five minutes. */
    private static final int TOUCH_INTERVAL_TICKS = 20 * 60 * 5;

    /**
     * Only static event handlers live here, so the class is never instantiated.
     */
    private ServerEvents() {}

    /** Server ticks since start; only meaningful on the server thread. */
    private static int tick;

    // ---- the data loaders ----

    @SubscribeEvent
    static void addReloadListeners(AddReloadListenerEvent event) {
        // A new tier and age loader is created for every reload event, while the recipe-stage and
        // boss-scaling listeners are the same shared instances registered each time.
        event.addListener(new TierTables.TierLoader());
        event.addListener(new TierTables.AgeLoader());
        event.addListener(RecipeStages.SERVER);
        event.addListener(BossScaling.TABLE);
    }

    @SubscribeEvent
    static void tagsUpdated(TagsUpdatedEvent event) {
        // Every cause other than a server data load, such as tags arriving from the server, goes
        // to the client-side index instead.
        if (event.getUpdateCause() == TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD) {
            // Server-side data load: rebuild the server tier index.
            TierTables.SERVER.rebuildIndex();
        } else {
            ClientAgesState.rebuildIndex(); // tags synced to the client, rebuild the client index
        }
    }

    @SubscribeEvent
    static void datapackSync(OnDatapackSyncEvent event) {
        // The state follows the sync: getPlayer() null is /reload (everyone),
        // a present player is a fresh join.
        ServerPlayer one = event.getPlayer();
        // After a /reload with three players online, three state packets are sent; a single join
        // sends one.
        List<ServerPlayer> targets = one != null
                ? List.of(one)
                : event.getPlayerList().getPlayers();
        for (ServerPlayer p : targets) {
            AgesNetwork.sendState(p);
        }
    }

    // ---- server start ----

    @SubscribeEvent
    static void serverStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        AgesState state = AgesServer.state(server);

        Ages.LOG.info(
                "ages_state loaded: age {} opened at {} previews {}",
                state.currentAge,
                state.ageOpenedAt,
                state.openPreviews);
        // A step of -1 means no turn is in progress, so any non-negative value means a turn
        // stopped partway. This only logs a warning; nothing is repaired here.
        if (state.turnInProgressStep >= 0) {
            Ages.LOG.warn(
                    "an age turn to age {} was interrupted at step {}; run /ages age repair",
                    state.turnInProgressTarget,
                    state.turnInProgressStep);
        }
        EventLog.event(server, "server_started", Map.of("age", state.currentAge));

        // The reset comes first so the recompute starts from cleared values.
        Ascension.reset();
        Ascension.recompute(server, false);
        Secrets.SERVER.reload(server);
        HeraldHttp.get().start();
        Casino.serverStarted(server);

        // The file is written after the subsystems start, so it reflects the freshly loaded state.
        AgesServer.writeStateFile(server);

        // Optionally reload datapacks once on boot so recipes and scripts see the
        // indexed tables and the saved age.
        if (AgesConfig.RELOAD_AFTER_BOOT.get()) {
            Ages.LOG.info(
                    "[boot] reloading datapacks once so recipes and scripts see the tier tables and the"
                            + " saved age");
            // The reload is queued on the server's task queue. The follow-up runs through the
            // server as its executor once the reload future completes. Because state is captured
            // as the object, currentAge is read when the reload finishes, not when it was queued.
            server.execute(
                    () -> AgeTurn.reloadResources(server).thenRunAsync(() -> {
                        // The index has just been rebuilt, so every client gets the state again.
                        AgesNetwork.sendStateToAll(server);
                        EventLog.event(
                                server,
                                "boot_reload",
                                Map.of("age", state.currentAge, "tiers", AgesServer.index()
                                        .size()));
                        Ages.LOG.info(
                                "[boot] reload done: age {}, {} tiers indexed",
                                state.currentAge,
                                AgesServer.index().size());
                    }, server));
        }
    }

    // ---- server stop: touch everyone online, persist the state file ----

    @SubscribeEvent
    static void serverStopping(ServerStoppingEvent event) {
        Casino.serverStopping(event.getServer());
        // One timestamp is shared by every player touched during this stop.
        long now = System.currentTimeMillis();
        AgesState state = AgesServer.state(event.getServer());
        for (ServerPlayer p : event.getServer().getPlayerList().getPlayers()) {
            state.touch(p.getUUID(), now);
            Counters.snapshot(p, Secrets.SERVER.watchedKeys());
        }
        // This is written after the loop, so the file holds the final last-seen values.
        AgesServer.writeStateFile(event.getServer());
        HeraldHttp.get().stop();
    }

    // ---- login ----

    @SubscribeEvent
    static void loggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Non-server players are ignored, so the body only ever sees a ServerPlayer.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        long now = System.currentTimeMillis();
        AgesState state = AgesServer.state(player.server);
        state.touch(player.getUUID(), now);

        // Both this login stamp and any joined age are written back by the single set call below.
        PlayerData data = AgesAttachments.get(player).withLogin(now);
        // A joined age of 0 marks a player's first login.
        boolean first = data.joinedAge() == 0;
        // currentAge starts at MIN_AGE and is clamped to at least 1 on load and in setAge. The
        // recorded joined age is therefore nonzero, and later logins are not treated as first.
        if (first) {
            data = data.withJoinedAge(state.currentAge);
            EventLog.event(
                    player.server,
                    "player_joined",
                    Map.of(
                            "player",
                            player.getGameProfile().getName(),
                            "uuid",
                            player.getStringUUID(),
                            "age",
                            state.currentAge));
        }
        AgesAttachments.set(player, data);
        if (first) {
            // The kit is handed out only after the attachment is saved. The herald payload reports
            // just whether the returned count was positive.
            int kit = Kits.give(player, false);
            // The message takes the title of the current age from the tier tables.
            Herald.post(
                    player.server,
                    "player_joined",
                    player.getGameProfile().getName() + " has joined in "
                            + AgesServer.tables().age(state.currentAge).title() + ".",
                    Map.of(
                            "player",
                            player.getGameProfile().getName(),
                            "age",
                            state.currentAge,
                            "kit",
                            kit > 0));
        }
        AdvancementGate.release(player);
        // Scrub warzone stamps off stackable items.
        int unstamped = Extraction.unstampStackables(player);
        // Only a non-zero count is logged, so logins with nothing to clear stay quiet.
        if (unstamped > 0) {
            Ages.LOG.info("Cleared warzone stamp from {} stackable stacks for {}", unstamped, player.getGameProfile().getName());
        }
        KubeBridge.push(player);
        Vote.remind(player);
        Ascension.recompute(player.server, false);
        Casino.loggedIn(player);
    }

    @SubscribeEvent
    static void loggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        long now = System.currentTimeMillis();
        // The shared AgesState and the player's attachment receive the same timestamp.
        AgesServer.state(player.server).touch(player.getUUID(), now);
        AgesAttachments.set(player, AgesAttachments.get(player).withLogout(now));
        // Snapshot the watched counters as the player leaves.
        Counters.snapshot(player, Secrets.SERVER.watchedKeys());
    }

    // ---- the clock ----

    @SubscribeEvent
    static void serverTick(ServerTickEvent.Post event) {
        // The counter is static and is not reset at server start.
        tick++;
        MinecraftServer server = event.getServer();

        // The casino receives every tick along with the raw counter.
        Casino.serverTick(server, tick);

        // 6000 ticks is five minutes at 20 ticks per second, so this fires at ticks 6000, 12000
        // and so on.
        if (tick % TOUCH_INTERVAL_TICKS == 0) {
            long now = System.currentTimeMillis();
            AgesState state = AgesServer.state(server);
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                state.touch(p.getUUID(), now);
            }
        }

        // 1200 ticks is one minute. On every fifth minute both blocks run, and the touch comes
        // first, so that minute's state-file write includes the refreshed last-seen times.
        if (tick % SNAPSHOT_INTERVAL_TICKS == 0) {
            Ascension.minute(server);
            Wheel.minute(server);
            Secrets.SERVER.evaluate(server);
            AgesServer.writeStateFile(server);
        }

    }

}
