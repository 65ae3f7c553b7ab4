package tech.daldaro.ages.casino;

import dev.lucaargolo.charta.common.game.api.CardPlayer;

import java.util.List;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * What a Charta game must offer for Ages to run a live casino session at it.
 */
public interface CasinoGame {
    /**
     * Null when no live casino session is attached to this game. Callers check for it.
     */
    @Nullable CasinoSession ages$session();

    void ages$setSession(@Nullable CasinoSession session);

    /** Which kind of casino game this is. */
    String ages$kind();

    /** The buy-in amount. */
    int ages$buyIn();

    /** Players at the game, in table order — the same order as the per-player arrays. */
    List<CardPlayer> ages$players();

    /** The per-player stacks the game deals from. */
    int[] ages$chips();

    /** Balance of the player at this index. */
    int ages$balance(int playerIndex);

    /** Rebuy threshold in chips. */
    int ages$rebuyBelow();

    /** What the player gets back when leaving. */
    int ages$leaveRefund(int playerIndex);

    /** A public line at this table. */
    void ages$table(Component message);

    /** Cancels the hand in progress. */
    void ages$voidHand();

    /**
     * `playerIndex` follows the order of `ages$players` and indexes `ages$chips`.
     */
    void ages$addChips(int playerIndex, int chips);

    /** Drops the player's seat mid-hand. */
    void ages$seatLeft(int playerIndex);

    /** Resumes after a rebuy pause, if this game pauses. */
    void ages$resumeAfterRebuy();

    /** Whether the game is finished. */
    boolean ages$isOver();

    /** Ends the game. */
    void ages$end();
}
