// Stand-in for Charta's CardTableBlockEntity (seats around a table, starts and ticks its game).
package dev.lucaargolo.charta.common.block.entity;

import dev.lucaargolo.charta.common.block.*;
import dev.lucaargolo.charta.common.entity.SeatEntity;
import dev.lucaargolo.charta.common.game.api.CardPlayer;
import dev.lucaargolo.charta.common.game.api.card.Deck;
import dev.lucaargolo.charta.common.game.api.game.*;
import dev.lucaargolo.charta.mixed.LivingEntityMixed;
import java.util.*;
import net.minecraft.core.*;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class CardTableBlockEntity extends BlockEntity {
    private Game<?, ?> game;
    public CardTableBlockEntity(BlockPos pos, BlockState state) { super(ModBlockEntityTypes.CARD_TABLE.get(), pos, state); }
    public Game<?, ?> getGame() { return game; }

    public void setGame(GameType<?, ?> gameType, Game<?, ?> game) {
        this.game = game;
        setChanged();
    }

    public List<LivingEntity> getPlayers() {
        Level level = getLevel();
        Set<LivingEntity> out = new LinkedHashSet<>();
        if (level == null || !(getBlockState().getBlock() instanceof CardTableBlock table)) return List.of();
        for (BlockPos p : table.getMultiblock(level, getBlockPos())) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                if (!(level.getBlockState(p.relative(d)).getBlock() instanceof GameChairBlock)) continue;
                for (SeatEntity seat : level.getEntitiesOfClass(SeatEntity.class, new AABB(p.relative(d)))) {
                    for (Entity e : seat.getPassengers()) if (!seat.isRemoved() && e instanceof LivingEntity le && !le.isRemoved()) out.add(le);
                }
            }
        }
        return new ArrayList<>(out);
    }

    private List<CardPlayer> cardPlayers() {
        List<CardPlayer> players = new ArrayList<>();
        for (LivingEntity e : getPlayers()) players.add(((LivingEntityMixed) e).charta_getCardPlayer());
        return players;
    }

    public Component startGame(ResourceLocation id, byte[] options) {
        GameType<?, ?> type = GameType.get(id);
        if (type == null) return Component.literal("Unknown game " + id + ".");
        if (game != null && !game.isGameOver()) return Component.literal("A game is already running.");
        List<CardPlayer> players = cardPlayers();
        Game<?, ?> created = type.create(players, Deck.standard());
        int n = players.size();
        if (n < created.getMinPlayers() || n > created.getMaxPlayers()) {
            return Component.literal("Wrong number of players (" + n + ").");
        }
        List<GameOption<?>> opts = created.getOptions();
        for (int i = 0; i < opts.size() && i < options.length; i++) opts.get(i).fromByte(options[i]);
        Optional<Component> refused = created.playerPredicate(players);
        if (refused.isPresent()) return refused.get();
        setGame(type, created);
        created.startGame();
        return Component.literal("Started " + id + " with " + n + " player(s).");
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, CardTableBlockEntity blockEntity) {
        Game<?, ?> game = blockEntity.game;
        if (game == null || game.isGameOver()) return;
        if (!blockEntity.cardPlayers().containsAll(game.getPlayers())) game.endGame();
        if (!game.isGameOver()) game.tick();
    }
}
