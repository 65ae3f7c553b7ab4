package tech.daldaro.ages.casino;

import dev.lucaargolo.charta.common.block.entity.CardTableBlockEntity;
import dev.lucaargolo.charta.common.game.api.CardPlayer;
import dev.lucaargolo.charta.common.game.api.game.Game;
import dev.lucaargolo.charta.common.menu.AbstractCardMenu;
import dev.lucaargolo.charta.mixed.LivingEntityMixed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

import tech.daldaro.ages.Ages;
import tech.daldaro.ages.config.AgesConfig;
import tech.daldaro.ages.herald.Herald;

/**
 * Stakes for charta_casino's card games. Keeps the live {@link CasinoSession}s, derives the
 * buy-in figures from the config, gates game start on every player affording the buy-in,
 * and periodically flushes the live balances to the ledger.
 */
public final class CasinoBridge {

    private CasinoBridge() {}

    /**
     * Live sessions in start order. sessions() hands out a copy, so callers can iterate while
     * sessions are added or removed.
     */
    private static final List<CasinoSession> SESSIONS = new ArrayList<>();

    /**
     * Set when sessions change or setLive reports a change, and cleared after a flush from tick.
     */
    private static boolean dirty;

    /**
     * Server tick count of the last flush that succeeded, reset to 0 at server start.
     */
    private static long lastFlush;

    /** Open for business. See {@link Casino#ready()}. */
    public static boolean enabled() {
        return Casino.ready();
    }

    /** One indivisible unit of the buy-in; the slider steps in whole units. */
    public static int step() {
        // Config values below 1 are raised to 1, so dividing by the step never divides by zero.
        return Math.max(1, AgesConfig.CASINO_BUY_IN_STEP.get());
    }

    public static int minBuyIn() {
        return Math.max(1, AgesConfig.CASINO_MIN_BUY_IN.get());
    }

    public static int maxBuyIn() {
        // Never below minBuyIn, even if the config gives a maximum under the minimum.
        return Math.max(minBuyIn(), AgesConfig.CASINO_MAX_BUY_IN.get());
    }

    /** The slider's extent, in steps, capped at 127. */
    public static int optionMin() {
        // Ceiling division, so that optionMin steps cover minBuyIn: step 25, min 60 gives
        // (60+24)/25 = 3 steps, which is 75c.
        return Math.max(1, Math.min(127, (minBuyIn() + step() - 1) / step()));
    }

    public static int optionMax() {
        // Floor division keeps max steps times step within maxBuyIn: max 1000, step 25 gives 40
        // steps.
        return Math.max(optionMin(), Math.min(127, maxBuyIn() / step()));
    }

    /** About 100 coins, in steps, within the slider's extent. */
    public static int optionDefault() {
        // Step 30 gives round(3.33) = 3 steps, which is 90c.
        return Math.max(optionMin(), Math.min(optionMax(), Math.round(100.0f / step())));
    }

    /** The slider value in coins, clamped to the configured buy-in range. */
    public static int buyInFor(int optionValue) {
        // Multiplied as a long so that a large step cannot overflow int before the clamp.
        long coins = (long) Math.max(optionMin(), Math.min(optionMax(), optionValue)) * step();
        // The second clamp matters when whole steps overshoot the range: min 60, max 70, step 25
        // forces 3 steps = 75c, which is clamped to 70c.
        return (int) Math.max(minBuyIn(), Math.min(maxBuyIn(), coins));
    }

    public static int bigBlind(int buyIn) {
        // Divisor and result are both at least 1: buy-in 100 with divisor 50 gives 2, and buy-in
        // 30 with divisor 50 gives 1, not 0.
        return Math.max(1, buyIn / Math.max(1, AgesConfig.CASINO_BIG_BLIND_DIVISOR.get()));
    }

    public static int rebuyWindowTicks() {
        // Seconds to server ticks, at 20 ticks per second.
        return AgesConfig.CASINO_REBUY_WINDOW_SECONDS.get() * 20;
    }

    // --- sessions ---------------------------------------------------------

    public static List<CasinoSession> sessions() {
        return List.copyOf(SESSIONS);
    }

    public static void tableStarted(CardTableBlockEntity table, Game<?, ?> game) {
        // Only casino games on a server level get a session; anything else runs without stakes.
        if (!(game instanceof CasinoGame cg) || !(table.getLevel() instanceof ServerLevel sl)) {
            return;
        }
        if (!enabled()) {
            return;
        }
        CasinoSession session = new CasinoSession(cg, sl, table.getBlockPos());
        // The game is linked to its session before the session is registered, so sessionOf finds
        // it through either path.
        cg.ages$setSession(session);
        SESSIONS.add(session);
        markDirty();
        StringBuilder who = new StringBuilder();
        for (String name : session.names) {
            who.append(who.isEmpty() ? "" : ", ").append(name);
        }
        CasinoLedger.log(sl.getServer(), "table_opened", "-", null, 0, session.pos,
                cg.ages$kind() + " buy-in " + session.buyIn + "c, seats: " + who);
    }

    /**
     * Clearing the game's link stops sessionOf from finding this session through an open card
     * menu.
     */
    public static void unregister(CasinoSession session) {
        SESSIONS.remove(session);
        session.game.ages$setSession(null);
        markDirty();
    }

    public static void markDirty() {
        dirty = true;
    }

    // --- entry gate -------------------------------------------------------

    /**
     * @return the reason the game may not start, if any: every player has to be a real
     * player who can pay the buy-in.
     */
    public static Optional<Component> checkPlayers(CasinoGame game, List<CardPlayer> players) {
        // With the casino off, nothing blocks a start, and no stake is checked.
        if (!enabled()) {
            return Optional.empty();
        }
        int buyIn = game.ages$buyIn();
        for (CardPlayer player : players) {
            LivingEntity entity = player.getEntity();
            if (!(entity instanceof ServerPlayer sp)) {
                return Optional.of(Component.translatable("ages.casino.players_only", player.getName()));
            }
            // Each player is checked on their own and nothing is reserved; the first player who
            // fails decides the message.
            if (!Coins.canTake(sp, buyIn)) {
                return Optional.of(Component.translatable("ages.casino.cannot_afford", player.getName(), buyIn,
                        Coins.walletBalance(sp)));
            }
        }
        return Optional.empty();
    }

    /**
     * Seats whose player is no longer at the table are marked as left; when too few
     * players remain, the game ends. Without a live session the game simply ends.
     */
    public static void playersMissing(CardTableBlockEntity table, Game<?, ?> game) {
        CasinoSession session = game instanceof CasinoGame cg ? cg.ages$session() : null;
        // A non-casino game, or a closed session, just ends without per-seat handling.
        if (session == null || session.isClosed()) {
            game.endGame();
            return;
        }
        Set<CardPlayer> seated = new HashSet<>();
        for (LivingEntity entity : table.getPlayers()) {
            seated.add(((LivingEntityMixed) entity).charta_getCardPlayer());
        }
        List<CardPlayer> players = session.game.ages$players();
        for (int i = 0; i < players.size(); i++) {
            // Seats already marked as departed are skipped, so seatLeft runs at most once per
            // seat.
            if (!session.departed[i] && !seated.contains(players.get(i))) {
                session.seatLeft(i, "stood up or disconnected");
            }
        }
        // seatLeft may have closed the session or ended the game, and then there is nothing left
        // to decide.
        if (session.isClosed() || session.game.ages$isOver()) {
            return;
        }
        // Blackjack plays against the dealer, so one player is enough; other games need two.
        int need = session.game.ages$kind().equals("blackjack") ? 1 : 2;
        if (session.present() < need) {
            session.game.ages$table(Component.translatable("ages.casino.table_too_few"));
            session.game.ages$end();
        }
    }

    // --- rebuy ------------------------------------------------------------

    public static void rebuy(ServerPlayer player) {
        CasinoSession session = sessionOf(player);
        if (session == null) {
            player.displayClientMessage(Component.translatable("ages.casino.rebuy_not_seated")
                    .withStyle(ChatFormatting.RED), false);
            return;
        }
        session.rebuy(player);
    }

    /**
     * The player's open card game, if any: the game of the card menu they have open, or
     * else any open session that seats them.
     */
    public static @Nullable CasinoSession sessionOf(ServerPlayer player) {
        // The open menu comes first; the fallback returns the first open session, in start order,
        // that seats the player.
        if (player.containerMenu instanceof AbstractCardMenu<?, ?> menu
                && menu.getGame() instanceof CasinoGame cg
                && cg.ages$session() != null) {
            return cg.ages$session();
        }
        for (CasinoSession session : SESSIONS) {
            if (session.seatOf(player.getUUID()) >= 0 && !session.isClosed()) {
                return session;
            }
        }
        return null;
    }

    /** Announces a pot larger than five buy-ins through the Herald. */
    public static void bigPot(CasinoGame game, int pot, List<String> inHand) {
        CasinoSession session = game.ages$session();
        // 5L makes the product a long, so a large buy-in cannot overflow the threshold.
        if (session == null || pot <= 5L * session.buyIn) {
            return;
        }
        Herald.post(session.server(), "custom",
                "A " + pot + "c pot at the poker table: " + String.join(" vs ", inHand) + " (buy-in " + session.buyIn + "c).",
                Map.of("kind", "casino_pot", "pot", pot, "buy_in", session.buyIn, "players", inHand),
                Map.of("x", session.pos.getX(), "y", session.pos.getY(), "z", session.pos.getZ(),
                        "dim", session.level.dimension().location().toString()));
    }

    // --- lifecycle ----------------------------------------------------------

    public static void serverStarted(MinecraftServer server) {
        // No session survives a restart; whatever the ledger still holds as live is handed to
        // orphanLive.
        SESSIONS.clear();
        lastFlush = 0;
        CasinoLedger.orphanLive(server);
    }

    public static void serverStopping(MinecraftServer server) {
        // Iterates a copy so SESSIONS may change during cash-out; one table that fails is logged
        // and the rest still cash out.
        for (CasinoSession session : sessions()) {
            try {
                session.game.ages$voidHand();
                session.cashOutAll("server stopping");
            } catch (RuntimeException e) {
                Ages.LOG.error("[casino] cash-out at stop failed for the table at {}", session.pos, e);
            }
        }
        SESSIONS.clear();
        // Once every table has cashed out, the ledger's live map is emptied.
        CasinoLedger.setLive(server, Map.of());
    }

    public static void tick(MinecraftServer server) {
        // Nothing live and nothing pending: skip the work entirely.
        if (SESSIONS.isEmpty() && !dirty) {
            return;
        }
        Map<UUID, Long> live = new LinkedHashMap<>();
        boolean players = false;
        for (CasinoSession session : SESSIONS) {
            if (session.isClosed()) {
                continue;
            }
            // A player seated at several tables gets the balances summed.
            session.liveBalances().forEach((u, v) -> live.merge(u, v, Long::sum));
            // The loop goes on after the first request, so every pending needsFlush is cleared in
            // the same pass.
            if (session.needsFlush) {
                session.needsFlush = false;
                players = true;
            }
        }
        if (players) {
            // A session asked for player data to be saved: flush now, players included.
            CasinoLedger.setLive(server, live);
            flush(server, true);
            dirty = false;
            return;
        }
        // A true result from setLive counts as a change to persist.
        if (CasinoLedger.setLive(server, live)) {
            dirty = true;
        }
        // Otherwise flush at most once a second.
        if (dirty && server.getTickCount() - lastFlush >= 20) {
            flush(server, false);
            dirty = false;
        }
    }

    /** Saves the world's data storage, and the player list too when asked. */
    public static void flush(MinecraftServer server, boolean players) {
        try {
            if (players) {
                server.getPlayerList().saveAll();
            }
            server.overworld().getDataStorage().save();
            lastFlush = server.getTickCount();
        } catch (RuntimeException e) {
            // Failure is logged, not thrown, and lastFlush is left unchanged.
            Ages.LOG.warn("[casino] flush failed: {}", e.toString());
        }
    }
}
