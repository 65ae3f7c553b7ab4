package tech.daldaro.ages.ascension;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

import org.jetbrains.annotations.Nullable;

import tech.daldaro.ages.Ages;
import tech.daldaro.ages.config.AgesConfig;
import tech.daldaro.ages.herald.Herald;
import tech.daldaro.ages.net.AgesNetwork;
import tech.daldaro.ages.server.AgesServer;
import tech.daldaro.ages.state.AgesState;
import tech.daldaro.ages.state.VoteState;
import tech.daldaro.ages.tiers.AgeDef;

/**
 * The ascension clock: how many active players hold the current age's capstone credit,
 * against the threshold. Keeps the progress line ({@link AgesServer#progressLine}, the
 * {@code ages_progress} objective's display name) and opens the vote: for the threshold
 * when it is met, for the ceiling after {@code ceiling_days} in the age; never while a
 * failed vote's retry gate holds, or in the last age.
 */
public final class Ascension {

    /** The scoreboard objective whose display name carries the progress line. */
    public static final String OBJECTIVE = "ages_progress";

    /** The last line computed, to tell a change. */
    @Nullable
    private static String lastLine;

    private Ascension() {
    }

    /** Forget the last line: the next recompute starts fresh. */
    public static void reset() {
        lastLine = null;
    }

    /** Once a minute: the vote's window, the damage ledger, the progress and the vote bar. */
    public static void minute(MinecraftServer server) {
        Vote.tick(server);
        Capstones.sweep();
        recompute(server, false);
        Vote.ensureBar(server);
    }

    /** Recount, refresh the line, and open the vote when its time has come. The line is
     *  heralded when {@code announce} and it changed. */
    public static void recompute(MinecraftServer server, boolean announce) {
        AgesState state = AgesServer.state(server);
        int age = state.currentAge;
        Set<UUID> active = ActivePlayers.active(server);
        Set<UUID> credited = new LinkedHashSet<>(state.credited(age));
        // Only credits held by players who are active now count, so a credited player who goes
        // inactive or becomes an observer stops counting.
        credited.retainAll(active);
        double threshold = AgesConfig.THRESHOLD.get();
        int needed = VoteMath.needed(active.size(), threshold);
        long now = System.currentTimeMillis();
        // While ageOpenedAt is 0, this lands ceiling_days after the epoch, which is always past;
        // the ceiling branch below checks ageOpenedAt > 0 for that reason.
        long ceilingAt = state.ageOpenedAt + AgesConfig.CEILING_DAYS.get() * 86_400_000L;

        List<String> names = ActivePlayers.names(server, credited);
        String line = line(server, state, active.size(), credited.size(), needed, names, ceilingAt, now);
        // After reset() lastLine is null, so the first recompute always counts as a change and
        // syncs.
        boolean changed = !line.equals(lastLine);
        lastLine = line;
        AgesServer.progressLine = line;
        // Runs on every call; the objective is renamed only when its text differs.
        objective(server, line);
        if (changed) {
            if (AgesConfig.HUD_PROGRESS_LINE.get()) {
                AgesNetwork.sendStateToAll(server);
            }
            if (announce) {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("age", age);
                data.put("credited", credited.size());
                data.put("active", active.size());
                data.put("needed", needed);
                if (AgesConfig.SHOW_NAMES.get()) data.put("players", names);
                Herald.post(server, "progress", line, data);
            }
        }

        // The vote.
        if (age >= AgesState.MAX_AGE) return;
        VoteState v = state.vote;
        // Placed after the line refresh so the progress still updates while a vote is open or the
        // retry gate holds.
        if (v.isOpen() || now < v.nextRetryAt()) return;
        boolean opened = false;
        // The threshold is tested first, so when both the threshold and the ceiling are due, the
        // vote opens with reason THRESHOLD.
        if (VoteMath.thresholdMet(credited.size(), active.size(), threshold)) {
            Ages.LOG.info("[ascension] threshold met: {} of {} active credited ({} needed)",
                    credited.size(), active.size(), needed);
            opened = Vote.open(server, VoteState.Reason.THRESHOLD, "the threshold");
        } else if (state.ageOpenedAt > 0 && now >= ceilingAt) {
            Ages.LOG.info("[ascension] ceiling reached after {} days", AgesConfig.CEILING_DAYS.get());
            opened = Vote.open(server, VoteState.Reason.CEILING, "the ceiling");
        }
        // The line says the vote is open now (the open vote stops a second opening).
        if (opened) recompute(server, false);
    }

    /** The one-line summary, e.g. "Age I: The Hearth: 2 of 3 needed have beaten the Dragon
     *  (Alice, Bob); 5 active; the vote opens anyway in 12 days". */
    static String line(MinecraftServer server, AgesState state, int active, int credited, int needed,
                       List<String> names, long ceilingAt, long now) {
        AgeDef def = AgesServer.tables().age(state.currentAge);
        StringBuilder sb = new StringBuilder(def.title());
        if (state.currentAge >= AgesState.MAX_AGE) {
            return sb.append(": the last age").toString();
        }
        // An age whose capstone kind is "none" shows no credited count, only the active count.
        if (!"none".equals(def.capstone().kind())) {
            sb.append(": ").append(credited).append(" of ").append(needed)
                    .append(" needed have beaten ").append(Capstones.capstoneName(server, state.currentAge));
            if (AgesConfig.SHOW_NAMES.get() && !names.isEmpty()) {
                sb.append(" (").append(String.join(", ", names)).append(")");
            }
            sb.append(";");
        } else {
            sb.append(":");
        }
        sb.append(" ").append(active).append(" active");
        if (state.vote.isOpen()) {
            sb.append("; the vote is open");
        } else if (now < ceilingAt) {
            // Rounds up: 1 ms left reads "1 day", exactly 48 hours reads "2 days", and 48 hours
            // plus 1 ms reads "3 days".
            long days = (ceilingAt - now + 86_399_999L) / 86_400_000L;
            sb.append("; the vote opens anyway in ").append(days).append(days == 1 ? " day" : " days");
        }
        return sb.toString();
    }

    /** The {@code ages_progress} objective, created on first use, named by the line. */
    private static void objective(MinecraftServer server, String line) {
        Scoreboard board = server.getScoreboard();
        Objective o = board.getObjective(OBJECTIVE);
        Component name = Component.literal(line);
        if (o == null) {
            board.addObjective(OBJECTIVE, ObjectiveCriteria.DUMMY, name,
                    ObjectiveCriteria.RenderType.INTEGER, false, null);
        } else if (!o.getDisplayName().getString().equals(line)) {
            o.setDisplayName(name);
        }
    }
}
