/*
 * Developer command handlers for testing casino tables: they spawn and remove named fake players,
 * fund wallets, seat players on chairs, start a game at a card table, send moves through a seat's
 * card player, and print state. Fakes live in a static name map. Each handler that takes a player
 * name resolves it through find, which prefers a live fake over an online player of that name.
 * Replies go through say, which always returns 1, so a reply that refuses an action still counts
 * as success; only sendFailure paths return 0. act works only after the player is seated at a
 * table whose session CasinoBridge lists.
 */
package tech.daldaro.ages.casino;

import by.deokma.casino.game.blackjack.BlackjackGame;
import by.deokma.casino.game.texasholdem.TexasHoldemGame;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.context.CommandContext;

import dev.lucaargolo.charta.common.block.CardTableBlock;
import dev.lucaargolo.charta.common.block.GameChairBlock;
import dev.lucaargolo.charta.common.block.SeatBlock;
import dev.lucaargolo.charta.common.block.entity.CardTableBlockEntity;
import dev.lucaargolo.charta.common.block.entity.ModBlockEntityTypes;
import dev.lucaargolo.charta.common.entity.SeatEntity;
import dev.lucaargolo.charta.common.game.api.CardPlayer;
import dev.lucaargolo.charta.common.game.api.GamePlay;
import dev.lucaargolo.charta.common.game.api.game.Game;
import dev.lucaargolo.charta.mixed.LivingEntityMixed;

import io.github.lightman314.lightmanscurrency.api.money.MoneyAPI;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.holder.IMoneyHolder;
import io.github.lightman314.lightmanscurrency.common.attachments.WalletHandler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Developer commands for testing the casino: fake players that sit at tables and play moves
 * through their seat's {@link CardPlayer}. A {@link CasinoFakePlayer} is a real
 * {@link ServerPlayer}.
 */
public final class CasinoDev {
    private CasinoDev() {}

    /**
     * Insertion-ordered, so who lists fakes in creation order. An entry stays here after its
     * entity is removed by other means; find checks isRemoved and then falls back to a real player
     * of that name.
     */
    private static final Map<String, CasinoFakePlayer> FAKES = new LinkedHashMap<>();

    /** The named fake if alive, else a real player of that name. */
    @Nullable
    private static ServerPlayer find(CommandContext<CommandSourceStack> c, String name) {
        CasinoFakePlayer f = FAKES.get(name);
        // A removed fake is skipped rather than returned, so the name can still reach an online
        // player who shares it.
        if (f != null && !f.isRemoved()) return f;
        ServerPlayer p = c.getSource().getServer().getPlayerList().getPlayerByName(name);
        // The failure message is sent here, so each caller only has to return 0 on null.
        if (p == null) c.getSource().sendFailure(Component.literal("No player or fake named " + name));
        return p;
    }

    private static int say(CommandContext<CommandSourceStack> c, String text) {
        // Passing false keeps the reply from being broadcast to other operators.
        c.getSource().sendSuccess(() -> Component.literal(text), false);
        return 1;
    }

    static int fake(CommandContext<CommandSourceStack> c, String name, BlockPos pos) {
        ServerLevel level = c.getSource().getLevel();
        CasinoFakePlayer old = FAKES.remove(name);
        // Discarding the old fake first keeps two entities with the same offline UUID out of the
        // level.
        if (old != null) old.discard();
        CasinoFakePlayer f = new CasinoFakePlayer(level,
                new GameProfile(UUIDUtil.createOfflinePlayerUUID(name), name));
        // Centres the fake on the block: pos (10, 64, -3) becomes (10.5, 64, -2.5).
        f.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        level.addFreshEntity(f);
        FAKES.put(name, f);
        return say(c, "fake " + name + " at " + pos.toShortString() + " uuid " + f.getUUID());
    }

    static int unfake(CommandContext<CommandSourceStack> c, String name) {
        CasinoFakePlayer f = FAKES.remove(name);
        if (f == null) return say(c, "no fake " + name);
        // Dismounting before discarding leaves the seat without a passenger that no longer exists.
        f.stopRiding();
        f.discard();
        return say(c, "removed " + name);
    }

    /** Gives the player a fresh leather wallet and inserts the given coins into it. */
    static int wallet(CommandContext<CommandSourceStack> c, String name, int coins) {
        ServerPlayer p = find(c, name);
        if (p == null) return 0;
        Item wallet = BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("lightmanscurrency", "wallet_leather"));
        // Replaces whatever wallet the player had, contents included, so the balance starts from
        // the new empty wallet.
        WalletHandler.get(p).setWallet(new ItemStack(wallet));
        // Passing false makes the insert real, not simulated; the returned value is the part that
        // did not fit, which is reported below.
        MoneyValue left = MoneyAPI.getApi().GetPlayersMoneyHandler(p)
                .insertMoney(Coins.value(coins), false);
        return say(c, name + " wallet set: " + Coins.walletBalance(p) + "c"
                + (left.isEmpty() ? "" : " (" + left.getCoreValue() + "c did not fit)"));
    }

    /** Gives the player a fresh leather wallet and inserts large amounts until it is full. */
    static int walletFull(CommandContext<CommandSourceStack> c, String name) {
        ServerPlayer p = find(c, name);
        if (p == null) return 0;
        Item wallet = BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("lightmanscurrency", "wallet_leather"));
        WalletHandler.get(p).setWallet(new ItemStack(wallet));
        IMoneyHolder handler = MoneyAPI.getApi().GetPlayersMoneyHandler(p);
        // Attempts six inserts of 6,400,000, which is 38,400,000 in all; leftovers are ignored, so
        // the wallet ends at whatever it can hold.
        for (int i = 0; i < 6; i++) handler.insertMoney(Coins.value(6_400_000L), false);
        return say(c, name + " wallet full: " + Coins.walletBalance(p) + "c");
    }

    static int balance(CommandContext<CommandSourceStack> c, String name) {
        ServerPlayer p = find(c, name);
        if (p == null) return 0;
        return say(c, name + ": wallet " + Coins.walletBalance(p) + "c, bank " + Coins.bankBalance(p) + "c");
    }

    /** Sits the player down on the chair at the given position. */
    static int sit(CommandContext<CommandSourceStack> c, String name, BlockPos chair) {
        ServerPlayer p = find(c, name);
        if (p == null) return 0;
        // Checked before teleporting, so the player is not moved onto a chair they cannot take.
        if (SeatBlock.isSeatOccupied(p.serverLevel(), chair)) {
            c.getSource().sendFailure(Component.literal("chair at " + chair.toShortString() + " is occupied"));
            return 0;
        }
        // Move onto the chair before sitting down.
        p.stopRiding();
        // Places the player slightly above the chair block's base. sitDown's outcome is read
        // afterwards from isPassenger.
        p.teleportTo(chair.getX() + 0.5, chair.getY() + 0.35, chair.getZ() + 0.5);
        SeatBlock.sitDown(p.serverLevel(), chair, p);
        return say(c, name + (p.isPassenger() ? " sat at " : " could not sit at ") + chair.toShortString());
    }

    static int stand(CommandContext<CommandSourceStack> c, String name) {
        ServerPlayer p = find(c, name);
        if (p == null) return 0;
        p.stopRiding();
        return say(c, name + " stood up");
    }

    /** Starts a game. Options are space-separated byte values passed to the table. */
    static int start(CommandContext<CommandSourceStack> c, BlockPos pos, String game, String options) {
        ServerLevel level = c.getSource().getLevel();
        Optional<CardTableBlockEntity> be = level.getBlockEntity(pos, ModBlockEntityTypes.CARD_TABLE.get());
        if (be.isEmpty()) {
            c.getSource().sendFailure(Component.literal("no card table at " + pos.toShortString()));
            return 0;
        }
        // Options "1 2 3" become bytes {1, 2, 3}. An empty or blank string splits to one empty
        // part, and parseInt then throws NumberFormatException. The byte cast wraps values over
        // 127, so 200 becomes -56.
        String[] parts = options.trim().split("\\s+");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) bytes[i] = (byte) Integer.parseInt(parts[i]);
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("charta_casino",
                game.equals("poker") ? "texas_holdem" : game);
        // The table's returned component is echoed, so the reply shows the table's own outcome
        // message.
        Component result = be.get().startGame(id, bytes);
        return say(c, "start " + id + " -> " + result.getString());
    }

    /**
     * Plays a move through the seat's {@link CardPlayer}:
     * {@code fold}, {@code check}, {@code call}, {@code raise}, {@code allin}, or {@code bet-N}
     * (blackjack) / {@code hit} / {@code stand} / {@code double}.
     */
    static int act(CommandContext<CommandSourceStack> c, String name, String action) {
        ServerPlayer p = find(c, name);
        if (p == null) return 0;
        CardPlayer cp = ((LivingEntityMixed) p).charta_getCardPlayer();
        CasinoSession s = null;
        // Scans every session, and seatOf >= 0 means seated; if several sessions report the
        // player, the last one in iteration order is used.
        for (CasinoSession x : CasinoBridge.sessions()) if (x.seatOf(p.getUUID()) >= 0) s = x;
        if (s == null) {
            c.getSource().sendFailure(Component.literal(name + " is not at a live table"));
            return 0;
        }
        Game<?, ?> game = (Game<?, ?>) s.game;
        // Position of this card player in the game's list, used to index the chips and bets
        // arrays; it is -1 when the player is not in the list.
        int idx = game.getPlayers().indexOf(cp);
        if (game instanceof TexasHoldemGame poker) {
            // The part before the first dash picks the move. "raise-50" gives 200 + 50 = 250,
            // while a bare "raise" gives 102. Check and call share 101.
            int code = switch (action.split("-")[0]) {
                case "fold" -> 100;
                case "check", "call" -> 101;
                case "raise" -> action.contains("-")
                        ? 200 + Integer.parseInt(action.split("-")[1])
                        : 102;
                case "allin" -> 103;
                default -> -1;
            };
            if (code < 0) return say(c, "unknown poker action " + action);
            // Turn check comes before play, so an out-of-turn move is never submitted.
            if (poker.getCurrentPlayer() != cp) {
                return say(c, "not " + name + "'s turn (current: "
                        + (poker.getCurrentPlayer() == null ? "-" : poker.getCurrentPlayer().getName().getString()) + ")");
            }
            cp.play(new GamePlay(List.of(), code));
            // Chips and pot are read after play returns, so they show the state after the move.
            return say(c, name + " " + action + " -> chips " + poker.chips[idx] + ", pot " + poker.pot);
        }
        if (game instanceof BlackjackGame bj) {
            // A bet does not go through the card player; it calls handleBet directly and is
            // allowed only in the BETTING phase. "bet-25" bets 25.
            if (action.startsWith("bet-")) {
                if (bj.getPhase() != BlackjackGame.Phase.BETTING) {
                    return say(c, "not the betting phase (" + bj.getPhase() + ")");
                }
                bj.handleBet(idx, Integer.parseInt(action.substring(4)));
                return say(c, name + " bet -> chips " + bj.chips[idx] + ", bet " + bj.bets[idx]);
            }
            // Blackjack moves use codes 200 to 202, which overlap the poker raise range; the game
            // type chosen above decides how a code is read.
            int code = switch (action) {
                case "hit" -> 200;
                case "stand" -> 201;
                case "double" -> 202;
                default -> -1;
            };
            if (code < 0) return say(c, "unknown blackjack action " + action);
            if (bj.getCurrentPlayer() != cp) return say(c, "not " + name + "'s turn");
            cp.play(new GamePlay(List.of(), code));
            return say(c, name + " " + action + " -> chips " + bj.chips[idx] + ", bet " + bj.bets[idx]);
        }
        return say(c, "not a casino game");
    }

    /** Runs the bridge's rebuy for the player. */
    static int rebuy(CommandContext<CommandSourceStack> c, String name) {
        ServerPlayer p = find(c, name);
        if (p == null) return 0;
        // Returns 1 without a reply of its own; any message comes from CasinoBridge.rebuy.
        CasinoBridge.rebuy(p);
        return 1;
    }

    /** Puts green cloth on every block of a table's multiblock and on the chairs beside it. */
    static int cloth(CommandContext<CommandSourceStack> c, BlockPos pos) {
        ServerLevel level = c.getSource().getLevel();
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof CardTableBlock table)) {
            c.getSource().sendFailure(Component.literal("no card table at " + pos.toShortString()));
            return 0;
        }
        int n = 0;
        // Every block of the multiblock gets cloth set and colour green, and n counts only these
        // table blocks.
        for (BlockPos p : table.getMultiblock(level, pos)) {
            BlockState s = level.getBlockState(p);
            level.setBlockAndUpdate(p, s.setValue(CardTableBlock.CLOTH, true).setValue(CardTableBlock.COLOR, DyeColor.GREEN));
            n++;
            // Each of the four horizontal neighbours is checked for a chair; a chair touching two
            // table blocks is simply set twice to the same state.
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos cp = p.relative(d);
                BlockState cs = level.getBlockState(cp);
                if (cs.getBlock() instanceof GameChairBlock) {
                    level.setBlockAndUpdate(cp, cs.setValue(GameChairBlock.CLOTH, true)
                            .setValue(GameChairBlock.COLOR, DyeColor.GREEN));
                }
            }
        }
        return say(c, "cloth on " + n + " table blocks and their chairs");
    }

    /** Reports each fake's entity and riding state, and the seat entities near a position. */
    static int who(CommandContext<CommandSourceStack> c, BlockPos pos) {
        ServerLevel level = c.getSource().getLevel();
        for (Map.Entry<String, CasinoFakePlayer> e : FAKES.entrySet()) {
            CasinoFakePlayer f = e.getValue();
            say(c, e.getKey() + ": removed=" + f.isRemoved()
                    + " inLevel=" + (level.getEntity(f.getUUID()) == f)
                    + " pos=" + f.blockPosition().toShortString()
                    + " passenger=" + f.isPassenger()
                    + (f.getVehicle() == null ? "" : " vehicle=" + f.getVehicle().getType()
                            + " vehicleRemoved=" + f.getVehicle().isRemoved()
                            + " hasMe=" + f.getVehicle().hasPassenger(f))
                    + " ticking=" + level.getChunkSource().chunkMap.getDistanceManager()
                            .inEntityTickingRange(f.chunkPosition().toLong()));
        }
        // Inflating the single-block box by 4 on every side searches a 9 by 9 by 9 block region
        // around pos.
        for (SeatEntity seat : level.getEntitiesOfClass(SeatEntity.class, new AABB(pos).inflate(4))) {
            say(c, "seat " + seat.getId() + " at " + seat.blockPosition().toShortString()
                    + " passengers=" + seat.getPassengers().size()
                    + " removed=" + seat.isRemoved());
        }
        return 1;
    }

    /** Runs the login settlement for the player and reports the resulting balances. */
    static int login(CommandContext<CommandSourceStack> c, String name) {
        ServerPlayer p = find(c, name);
        if (p == null) return 0;
        // Pays any owed balance into the wallet or bank, and whatever cannot be paid stays owed;
        // the balances are read afterwards, so they include the payout.
        CasinoLedger.settle(p);
        return say(c, name + " login settled: wallet " + Coins.walletBalance(p) + "c, bank "
                + Coins.bankBalance(p) + "c");
    }

    /** Drains a fake's received chat lines. */
    static int seen(CommandContext<CommandSourceStack> c, String name) {
        CasinoFakePlayer f = FAKES.get(name);
        if (f == null) return say(c, "no fake " + name);
        if (f.seen.isEmpty()) return say(c, name + " has seen nothing");
        // Prints then clears, so each captured line is shown by exactly one call.
        for (String l : f.seen) say(c, name + " saw: " + l);
        f.seen.clear();
        return 1;
    }

    /** Describes a table's game and its casino session. */
    static int table(CommandContext<CommandSourceStack> c, BlockPos pos) {
        Optional<CardTableBlockEntity> be = c.getSource().getLevel()
                .getBlockEntity(pos, ModBlockEntityTypes.CARD_TABLE.get());
        // Unlike start, a missing table is reported through say, so this command still returns 1.
        if (be.isEmpty()) return say(c, "no card table at " + pos.toShortString());
        CardTableBlockEntity table = be.get();
        say(c, "table " + pos.toShortString() + ": " + table.getPlayers().size() + " seated, game "
                + (table.getGame() == null ? "none" : table.getGame().getClass().getSimpleName()
                        + (table.getGame().isGameOver() ? " (over)" : "")));
        // Session lines appear only when the game implements CasinoGame and has a session
        // attached.
        if (table.getGame() instanceof CasinoGame cg && cg.ages$session() != null) {
            for (String line : cg.ages$session().describe()) say(c, line);
        }
        // Reads poker fields directly, so the output shows raw state such as the phase ordinal.
        if (table.getGame() instanceof TexasHoldemGame poker) {
            say(c, "pot " + poker.pot + " bet " + poker.currentBet + " phase " + poker.phaseOrdinal
                    + " paused " + poker.isPaused + " current "
                    + (poker.getCurrentPlayer() == null ? "-" : poker.getCurrentPlayer().getName().getString()));
        }
        if (table.getGame() instanceof BlackjackGame bj) {
            say(c, "phase " + bj.getPhase() + " current "
                    + (bj.getCurrentPlayer() == null ? "-" : bj.getCurrentPlayer().getName().getString())
                    + " dealer " + bj.getDealerValue());
        }
        return 1;
    }
}
