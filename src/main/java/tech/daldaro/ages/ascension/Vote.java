/*
 * Runs the server's ascension vote. open snapshots the active players and starts a timed window,
 * cast records and moves yes/no votes, and finish closes the window. finish appends a history
 * record, sets a retry time on failure and advances the age on a pass. The vote lives in
 * AgesState.vote as an immutable VoteState that each step replaces through setVote. Alongside it,
 * one static boss bar shows progress to online players. tick must be called repeatedly so that
 * expired windows close and the bar refreshes. remind and ensureBar re-attach players or rebuild
 * the bar, which exists only in this static field.
 */
package tech.daldaro.ages.ascension;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;

import org.jetbrains.annotations.Nullable;

import tech.daldaro.ages.Ages;
import tech.daldaro.ages.config.AgesConfig;
import tech.daldaro.ages.herald.Herald;
import tech.daldaro.ages.log.EventLog;
import tech.daldaro.ages.server.AgeTurn;
import tech.daldaro.ages.server.AgesServer;
import tech.daldaro.ages.state.AgesState;
import tech.daldaro.ages.state.VoteState;
import tech.daldaro.ages.tiers.AgeDef;

/**
 * The ascension vote.
 *
 * Eligibility is a frozen snapshot of the active players taken when the vote
 * opens. A strict majority of yes votes moves the server to the next age.
 */
public final class Vote {

    /**
     * Holds at most one bar: showBar replaces it and hideBar clears it to null. It is null
     * whenever no vote has shown one.
     */
    @Nullable
    private static ServerBossEvent bar;

    private Vote() {
    }

    /** Open the vote. Returns false if one is already open, the server is in the
        last age, or nobody is active (unless an admin opens it). */
    public static boolean open(MinecraftServer server, VoteState.Reason reason, String by) {
        AgesState state = AgesServer.state(server);
        if (state.vote.isOpen()) return false;
        if (state.currentAge >= AgesState.MAX_AGE) {
            Ages.LOG.info("[vote] not opening: already in the last age");
            return false;
        }
        Set<UUID> active = ActivePlayers.active(server);
        // An admin can open a vote with an empty snapshot. With 0 active, passes and fails both
        // return false, so such a vote ends only when tick sees the window close or when finish is
        // called directly.
        if (active.isEmpty() && reason != VoteState.Reason.ADMIN) return false;

        long now = System.currentTimeMillis();
        // With a 48-hour window, closes is now + 172,800,000 ms. The long literal keeps the
        // product in long arithmetic.
        long closes = now + AgesConfig.VOTE_WINDOW_HOURS.get() * 3_600_000L;
        // A fresh vote starts with empty yes and no sets and no retry time, and carries over the
        // previous history.
        VoteState v = new VoteState(VoteState.Status.OPEN, reason, now, closes,
                active, Set.of(), Set.of(), state.vote.history(), 0L);
        state.setVote(v);

        // With 5 active, needed is 5/2+1 = 3; with 4 active it is also 3. This agrees with
        // VoteMath.passes (yes*2 > active).
        int needed = active.size() / 2 + 1; // strict majority
        // The MAX_AGE check above keeps currentAge + 1 a real age.
        AgeDef next = AgesServer.tables().age(state.currentAge + 1);
        // The reason only chooses the announcement wording. ADMIN and any other reason name
        // whoever opened the vote.
        String reasonText = switch (reason) {
            case THRESHOLD -> "enough of you have beaten " + Capstones.capstoneName(server, state.currentAge);
            case CEILING -> "three weeks have passed; the Herald opens it anyway";
            default -> "opened by " + by;
        };
        Map<String, Object> data = Map.of(
                "reason", reason.name().toLowerCase(Locale.ROOT),
                "active", active.size(), "needed", needed,
                "closes_at", Instant.ofEpochMilli(closes).toString(),
                "age", state.currentAge, "next", next.title());
        EventLog.event(server, "vote_opened", data);
        Herald.post(server, "vote_opened",
                "The ascension vote is open: " + reasonText + ". "
                        + needed + " of " + active.size() + " yes votes moves the server to " + next.title() + ".",
                data);

        broadcastOpen(server, next, reasonText);
        showBar(server);
        Ages.LOG.info("[vote] opened ({}), {} active, {} needed", reason, active.size(), needed);
        return true;
    }

    /**
     * Each button runs its command as the player who clicks it, so the click goes through the
     * normal vote command.
     */
    public static Component buttons() {
        MutableComponent yes = Component.literal("[Yes]").withStyle(s -> s
                .withColor(ChatFormatting.GREEN).withBold(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/ages vote yes"))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Vote to ascend"))));
        MutableComponent no = Component.literal("[No]").withStyle(s -> s
                .withColor(ChatFormatting.RED).withBold(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/ages vote no"))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Vote to stay"))));
        return Component.literal("  ").append(yes).append("   ").append(no);
    }

    private static void broadcastOpen(MinecraftServer server, AgeDef next, String reasonText) {
        server.getPlayerList().broadcastSystemMessage(
                Component.literal("The ascension vote is open: " + reasonText + ".")
                        .withStyle(ChatFormatting.GOLD), false);
        server.getPlayerList().broadcastSystemMessage(
                Component.literal("Move the server to " + next.title() + "?")
                        .withStyle(ChatFormatting.YELLOW).append(buttons()), false);
    }

    /** Private reminder for an active player who is online now and hasn't voted. */
    public static void remind(ServerPlayer player) {
        AgesState state = AgesServer.state(player.server);
        if (!state.vote.isOpen()) return;
        // The player joins the bar before the eligibility check, so even players outside the
        // snapshot see progress.
        if (bar != null) bar.addPlayer(player);
        if (!state.vote.activeSnapshot().contains(player.getUUID())) {
            player.sendSystemMessage(Component.literal(
                    "An ascension vote is open, but you were not active when it opened.")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        // Players who already voted get no prompt.
        if (state.vote.yes().contains(player.getUUID()) || state.vote.no().contains(player.getUUID())) {
            return;
        }
        AgeDef next = AgesServer.tables().age(state.currentAge + 1);
        player.sendSystemMessage(Component.literal(
                "The ascension vote is open. Move the server to " + next.title() + "?")
                .withStyle(ChatFormatting.YELLOW).append(buttons()));
    }

    /** Cast a vote; changes are allowed while the window is open. */
    public static Component cast(ServerPlayer player, boolean yes) {
        MinecraftServer server = player.server;
        AgesState state = AgesServer.state(server);
        VoteState v = state.vote;
        if (!v.isOpen()) {
            return Component.literal("There is no ascension vote open.").withStyle(ChatFormatting.GRAY);
        }
        UUID u = player.getUUID();
        if (!v.activeSnapshot().contains(u)) {
            return Component.literal("You were not active when the vote opened, so this one is not yours.")
                    .withStyle(ChatFormatting.GRAY);
        }
        // The sets are copied so the current VoteState is not mutated, and LinkedHashSet keeps
        // voting order. Removing the voter from the opposite set first turns a changed vote into a
        // move rather than a double count. Repeating the same vote leaves the tallies as they were
        // but is still logged and broadcast.
        Set<UUID> y = new LinkedHashSet<>(v.yes());
        Set<UUID> n = new LinkedHashSet<>(v.no());
        if (yes) {
            n.remove(u);
            y.add(u);
        } else {
            y.remove(u);
            n.add(u);
        }
        state.setVote(new VoteState(v.status(), v.reason(), v.openedAt(), v.closesAt(),
                v.activeSnapshot(), y, n, v.history(), v.nextRetryAt()));
        // The log records the voter and the running tally.
        EventLog.event(server, "vote_cast", Map.of("player", player.getGameProfile().getName(),
                "yes", yes, "tally_yes", y.size(), "tally_no", n.size(), "active", v.activeSnapshot().size()));
        server.getPlayerList().broadcastSystemMessage(
                Component.literal(player.getGameProfile().getName() + " voted "
                        + (yes ? "yes" : "no") + ". " + y.size() + " yes, "
                        + n.size() + " no, of " + v.activeSnapshot().size() + ".")
                        .withStyle(ChatFormatting.GRAY), false);
        updateBar(server);

        // The tally is judged against the frozen snapshot, not the players online now. With 4
        // active, 3 yes passes. 2 no fails, because 2*2 >= 4 leaves at most 2 yes, which is no
        // majority. Because finish runs before the return, the voter's confirmation follows the
        // result broadcast.
        int active = v.activeSnapshot().size();
        if (VoteMath.passes(y.size(), active)) {
            finish(server, VoteState.Status.PASSED, "majority");
        } else if (VoteMath.fails(n.size(), active)) {
            finish(server, VoteState.Status.FAILED, "majority against");
        }
        return Component.literal("Your vote: " + (yes ? "yes" : "no") + ".").withStyle(ChatFormatting.GREEN);
    }

    public static void finish(MinecraftServer server, VoteState.Status result, String why) {
        AgesState state = AgesServer.state(server);
        VoteState v = state.vote;
        // The isOpen guard makes a second call a no-op, for example when cast and tick both try to
        // close the same vote.
        if (!v.isOpen()) return;
        long now = System.currentTimeMillis();
        int active = v.activeSnapshot().size();

        List<VoteState.VoteRecord> history = new ArrayList<>(v.history());
        history.add(new VoteState.VoteRecord(state.currentAge, v.reason(), v.openedAt(), now,
                result, v.yes().size(), v.no().size(), active));
        // A passed vote keeps retry at 0. A failed ceiling vote waits CEILING_RETRY_DAYS (1 day =
        // 86,400,000 ms), and any other failed vote waits VOTE_RETRY_HOURS; 24 hours gives now +
        // 86,400,000.
        long retry = 0L;
        if (result == VoteState.Status.FAILED) {
            retry = v.reason() == VoteState.Reason.CEILING
                    ? now + AgesConfig.CEILING_RETRY_DAYS.get() * 86_400_000L
                    : now + AgesConfig.VOTE_RETRY_HOURS.get() * 3_600_000L;
        }
        // The status becomes the result and closesAt is overwritten with the actual close time.
        // The final yes and no sets are kept.
        state.setVote(new VoteState(result, v.reason(), v.openedAt(), now,
                v.activeSnapshot(), v.yes(), v.no(), history, retry));
        hideBar();

        Map<String, Object> data = Map.of(
                "result", result.name().toLowerCase(Locale.ROOT),
                "yes", v.yes().size(), "no", v.no().size(), "active", active, "why", why,
                "age", state.currentAge);
        EventLog.event(server, "vote_result", data);
        Herald.post(server, "vote_result",
                "The vote " + (result == VoteState.Status.PASSED ? "passed" : "failed") + ": "
                        + v.yes().size() + " yes, " + v.no().size() + " no, of " + active + " (" + why + ").",
                data);
        server.getPlayerList().broadcastSystemMessage(Component.literal(
                        "The ascension vote " + (result == VoteState.Status.PASSED ? "passed" : "failed")
                                + ": " + v.yes().size() + " yes, " + v.no().size() + " no, of " + active + ".")
                .withStyle(result == VoteState.Status.PASSED ? ChatFormatting.GOLD : ChatFormatting.RED), false);
        // The age turn comes last, after the history, the bar removal and the announcements. It
        // moves exactly one age past the age recorded in this vote's history.
        if (result == VoteState.Status.PASSED) {
            AgeTurn.setAge(server, state.currentAge + 1, "vote", "the vote");
        }
    }

    /** Window expiry check and boss-bar refresh. */
    public static void tick(MinecraftServer server) {
        AgesState state = AgesServer.state(server);
        VoteState v = state.vote;
        if (!v.isOpen()) return;
        // An expired window always counts as a failure, whatever the tally. For example, 2 yes and
        // 1 no of 5 at the deadline fails.
        if (System.currentTimeMillis() >= v.closesAt()) {
            finish(server, VoteState.Status.FAILED, "window closed without a majority");
        } else {
            updateBar(server);
        }
    }

    private static void showBar(MinecraftServer server) {
        // Hiding first guarantees that a second show never leaves an orphaned bar on clients.
        hideBar();
        bar = new ServerBossEvent(Component.literal("Ascension vote"),
                BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) bar.addPlayer(p);
        updateBar(server);
    }

    private static void updateBar(MinecraftServer server) {
        if (bar == null) return;
        VoteState v = AgesServer.state(server).vote;
        if (!v.isOpen()) return;
        int active = v.activeSnapshot().size();
        // Hours are truncated: 90 minutes left shows "1h" and anything under an hour shows "0h".
        // The max clamps an overdue window to 0.
        long hoursLeft = Math.max(0, (v.closesAt() - System.currentTimeMillis()) / 3_600_000L);
        bar.setName(Component.literal("Ascension vote: " + v.yes().size() + " yes, "
                + v.no().size() + " no, of " + active + ". Closes in " + hoursLeft + "h"));
        // Progress is yes over the majority needed, capped at 1: with 5 active the majority is 3,
        // so 2 yes shows 0.667. An empty snapshot shows 0.
        bar.setProgress(active == 0 ? 0f : Math.min(1f, (float) v.yes().size()
                / Math.max(1, active / 2 + 1)));
    }

    private static void hideBar() {
        if (bar != null) {
            // Players are removed before the reference is dropped so clients stop displaying the
            // bar.
            bar.removeAllPlayers();
            bar = null;
        }
    }

    /** Recreate the boss bar when a vote is open but no bar exists. */
    public static void ensureBar(MinecraftServer server) {
        // This rebuilds the bar for any open vote whose static bar is gone, adding every online
        // player.
        if (bar == null && AgesServer.state(server).vote.isOpen()) {
            showBar(server);
        }
    }
}
