package tech.daldaro.ages.wheel;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

import tech.daldaro.ages.Ages;
import tech.daldaro.ages.config.AgesConfig;
import tech.daldaro.ages.herald.Herald;
import tech.daldaro.ages.log.EventLog;
import tech.daldaro.ages.server.AgeTurn;
import tech.daldaro.ages.server.AgesServer;
import tech.daldaro.ages.state.AgesState;
import tech.daldaro.ages.state.WheelState;
import tech.daldaro.ages.tiers.Gate;
import tech.daldaro.ages.tiers.Tier;

/**
 * The Wheel: a scheduled window in which somebody spins to reveal tiers of
 * the next age.
 *
 * <p>Windows open on the configured day (or {@code DAILY}) at the configured
 * hour in the configured timezone. If nobody spins within the configured
 * number of hours, the server spins.</p>
 */
public final class Wheel {
    private Wheel() {}

    /**
     * One shared generator is used for every spin.
     */
    private static final Random RANDOM = new Random();

    /** When the next window on the wheel opens, strictly after {@code after}. */
    public static long nextWindow(long after) {
        ZoneId zone;
        try {
            zone = ZoneId.of(AgesConfig.WHEEL_TIMEZONE.get());
        } catch (RuntimeException e) {
            zone = ZoneId.systemDefault(); // fail open to a valid zone, never crash
        }
        var from = ZonedDateTime.ofInstant(Instant.ofEpochMilli(after), zone);
        String configured = AgesConfig.WHEEL_DAY.get().toUpperCase(Locale.ROOT);
        if (configured.equals("DAILY") || configured.equals("EVERY_DAY")) {
            var nightly = from.withHour(AgesConfig.WHEEL_HOUR.get()).withMinute(0).withSecond(0).withNano(0);
            // An hour equal to `from` is not "strictly after", so the window moves to the same
            // hour the next day.
            if (!nightly.isAfter(from)) {
                nightly = nightly.plusDays(1);
            }
            return nightly.toInstant().toEpochMilli();
        }
        DayOfWeek day;
        try {
            day = DayOfWeek.valueOf(configured);
        } catch (RuntimeException e) {
            day = DayOfWeek.WEDNESDAY; // bad config value degrades, never crashes
        }
        // nextOrSame keeps today when today is the configured day. With day WEDNESDAY and hour 19,
        // Wednesday 20:00 gives today at 19:00, which is not after `from`. The next check then
        // moves it to the following Wednesday.
        var next = from.with(TemporalAdjusters.nextOrSame(day))
                .withHour(AgesConfig.WHEEL_HOUR.get()).withMinute(0).withSecond(0).withNano(0);
        if (!next.isAfter(from)) {
            next = next.with(TemporalAdjusters.next(day));
        }
        return next.toInstant().toEpochMilli();
    }

    /** The wheel pool: next-age preview tiers with weight > 0 that are not open yet. */
    public static List<Tier> pool(MinecraftServer server) {
        var state = AgesServer.state(server);
        var view = AgesServer.view(server);
        var out = new ArrayList<Tier>();
        for (var t : AgesServer.tables().tiers()) {
            if (t.age() == state.currentAge + 1 && t.preview() && t.weight() > 0
                    && !Gate.isTierOpen(t, view)) {
                out.add(t);
            }
        }
        return out;
    }

    /** Once a minute: open the window when due, and spin for the village after the window hours. */
    public static void minute(MinecraftServer server) {
        var state = AgesServer.state(server);
        var w = state.wheel;
        long now = System.currentTimeMillis();
        // Once the last age is reached, nothing is scheduled and no window opens.
        if (state.currentAge >= AgesState.MAX_AGE) return; // no wheel past the last age
        // A zero opening time means no window was ever scheduled.
        if (w.windowOpensAt() == 0) {
            // first boot: the calendar starts now, not retroactively in the past
            state.setWheel(new WheelState(nextWindow(now), false, w.spinsThisAge(), w.history()));
            return;
        }
        if (!w.windowOpen() && now >= w.windowOpensAt()) {
            openWindow(server, "the calendar");
        } else if (w.windowOpen()
                && now >= w.windowOpensAt() + AgesConfig.WHEEL_WINDOW_HOURS.get() * 3_600_000L) {
            Ages.LOG.info("[wheel] nobody spun within the window; the server spins");
            spin(server, null);
        }
    }

    /**
     * Open the window: state flips, blocks light, the village is told. Runs on
     * the calendar and on the admin command. Re-opening an already-open
     * window does nothing.
     */
    public static boolean openWindow(MinecraftServer server, String by) {
        var state = AgesServer.state(server);
        var w = state.wheel;
        // a window already open stays open
        if (w.windowOpen()) return false;
        // anchor at the scheduled time if it has passed, otherwise at now
        long now = System.currentTimeMillis();
        // Math.min keeps the scheduled time when the calendar opens the window late, so the
        // deadline counts from the schedule. An admin opening before the schedule anchors at now
        // instead.
        state.setWheel(new WheelState(Math.min(w.windowOpensAt() == 0 ? now : w.windowOpensAt(), now),
                true, w.spinsThisAge(), w.history()));
        // Blocks are lit before the village is told, so they already show READY when players
        // react.
        setBlocks(server, true);

        List<Tier> pool = pool(server);
        EventLog.event(server, "wheel_ready",
                Map.of("by", by, "pool", pool.stream().map(Tier::id).toList()));
        Herald.post(server, "wheel_ready", "The wheel is ready. Somebody go spin it.",
                Map.of("pool_size", pool.size(), "by", by));
        server.getPlayerList().broadcastSystemMessage(
                Component.literal("The wheel is ready. Somebody go spin it.")
                        .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        return true;
    }

    /** Whether a window is open. */
    public static boolean isOpen(MinecraftServer server) {
        return AgesServer.state(server).wheel.windowOpen();
    }

    /**
     * Spin: draw the next age's reveal count from the preview pool, announce
     * them and set them as previews.
     *
     * @return the winners; empty when the pool is exhausted
     */
    public static List<Tier> spin(MinecraftServer server, @Nullable ServerPlayer spinner) {
        var state = AgesServer.state(server);
        var w = state.wheel;
        List<Tier> pool = pool(server);
        var next = AgesServer.tables().age(state.currentAge + 1);
        // At least one reveal is drawn, even when the age configures zero or a negative count.
        int reveals = Math.max(1, next.wheelRevealsPerSpin());

        var winners = new ArrayList<Tier>();
        var remaining = new ArrayList<>(pool);
        // Winners are drawn without replacement. A pool smaller than the reveal count yields fewer
        // winners.
        while (winners.size() < reveals && !remaining.isEmpty()) {
            // Weighted pick. With weights 3 and 1, rolls 0–2 pick index 0 and roll 3 picks index
            // 1. The sum is positive because pool() keeps only weight > 0.
            int roll = RANDOM.nextInt(remaining.stream().mapToInt(Tier::weight).sum()), i = 0;
            while ((roll -= remaining.get(i).weight()) >= 0) i++;
            winners.add(remaining.remove(i));
        }

        long now = System.currentTimeMillis();
        var history = new ArrayList<>(w.history());
        history.add(new WheelState.SpinRecord(now, Optional.ofNullable(spinner).map(Entity::getUUID),
                winners.stream().map(Tier::id).toList()));
        // a spin closes the window and schedules the next
        state.setWheel(new WheelState(nextWindow(now), false, w.spinsThisAge() + 1, history));
        setBlocks(server, false);

        String by = spinner != null ? spinner.getGameProfile().getName() : "the Herald";
        // With an empty pool, nothing is revealed and no previews are set.
        if (winners.isEmpty()) {
            EventLog.event(server, "wheel_spun", Map.of("by", by, "revealed", List.of()));
            Herald.post(server, "wheel_spun",
                    by + " spun the wheel, but the next age has nothing left to show. (Empty pool.)",
                    Map.of("by", by, "revealed", List.of(), "hints", List.of()));
            server.getPlayerList().broadcastSystemMessage(
                    Component.literal("The wheel spins... and lands on nothing. The next age has nothing left to reveal.")
                            .withStyle(ChatFormatting.GRAY), false);
            return winners;
        }

        // The reel gets the full pool as drawn from, winners included.
        reveal(server, pool, winners, by);

        var ids = winners.stream().map(Tier::id).toList();
        var names = winners.stream().map(Tier::name).toList();
        var hints = winners.stream().map(Tier::hint).toList();
        EventLog.event(server, "wheel_spun",
                Map.of("by", by, "revealed", ids, "pool", pool.stream().map(Tier::id).toList()));
        Herald.post(server, "wheel_spun",
                by + " spun the wheel. It lands on " + String.join(" and ", names) + ".",
                Map.of("by", by, "revealed", ids, "names", names, "hints", hints));
        AgeTurn.setPreviews(server, ids, "wheel", by);
        return winners;
    }

    /** The little show: the pool, the winners, their hints, and a title for everyone. */
    private static void reveal(MinecraftServer server, List<Tier> pool, List<Tier> winners, String by) {
        var reel = new StringBuilder("The wheel spins: ");
        for (int i = 0; i < pool.size(); i++) {
            if (i > 0) reel.append(", ");
            reel.append(pool.get(i).name());
        }
        server.getPlayerList().broadcastSystemMessage(
                Component.literal(reel + "...").withStyle(ChatFormatting.GRAY), false);

        String names = String.join(" and ", winners.stream().map(Tier::name).toList());
        server.getPlayerList().broadcastSystemMessage(
                Component.literal("...and stops on " + names + "! (spun by " + by + ")")
                        .withStyle(ChatFormatting.LIGHT_PURPLE), false);

        // hints go to chat
        for (var t : winners) {
            if (!t.hint().isEmpty()) {
                server.getPlayerList().broadcastSystemMessage(
                        Component.literal(t.hint()).withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC), false);
            }
        }

        // title timings in ticks: fade in 10, hold 80, fade out 20
        for (var p : server.getPlayerList().getPlayers()) {
            // Timings go out before the texts so the title shows with fade 10, hold 80, fade 20.
            p.connection.send(new ClientboundSetTitlesAnimationPacket(10, 80, 20));
            p.connection.send(new ClientboundSetSubtitleTextPacket(
                    Component.literal("opens for everyone").withStyle(ChatFormatting.GRAY)));
            p.connection.send(new ClientboundSetTitleTextPacket(
                    Component.literal(names).withStyle(ChatFormatting.LIGHT_PURPLE)));
            p.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.MASTER, 1.0f, 0.8f);
        }
    }

    // ---- block bookkeeping ----

    /** Point every registered wheel block's READY state at the window, pruning ghosts. */
    public static void setBlocks(MinecraftServer server, boolean ready) {
        var state = AgesServer.state(server);
        // Iterates a copy because ghosts are removed from the live set inside the loop.
        for (var gp : List.copyOf(state.wheelBlocks)) {
            var level = server.getLevel(gp.dimension());
            // Unloaded positions are kept, not pruned, so they keep their old READY value until a
            // later toggle reaches them.
            if (level == null || !level.isLoaded(gp.pos())) {
                continue; // chunk unloaded; catches up on the next toggle
            }
            var bs = level.getBlockState(gp.pos());
            if (bs.getBlock() instanceof WheelBlock) {
                // Flag 3 notifies neighbours and sends the change to clients.
                level.setBlock(gp.pos(), bs.setValue(WheelBlock.READY, ready), 3);
            } else {
                state.wheelBlocks.remove(gp); // ghost: no wheel block there anymore
                state.setDirty();
            }
        }
    }

    public static void blockPlaced(ServerLevel level, BlockPos pos) {
        var state = AgesServer.state(level.getServer());
        // The stored key uses immutable(), so a mutable position passed in cannot change it later.
        // blockRemoved relies on equal keys to find it.
        state.wheelBlocks.add(GlobalPos.of(level.dimension(), pos.immutable()));
        state.setDirty();
        // a freshly-placed block starts in the current window state
        level.setBlock(pos, level.getBlockState(pos).setValue(WheelBlock.READY, state.wheel.windowOpen()), 3);
    }

    public static void blockRemoved(ServerLevel level, BlockPos pos) {
        var state = AgesServer.state(level.getServer());
        // Removing a position that was never registered leaves the set unchanged but still marks
        // it dirty.
        state.wheelBlocks.remove(GlobalPos.of(level.dimension(), pos.immutable()));
        state.setDirty();
    }
}
