/*
 * A block with one boolean READY state that reports its placement and removal to Wheel on the
 * server and, when used, either spins through Wheel or tells the player it is still. Wheel keeps
 * the positions it hears of through blockPlaced and blockRemoved so the window can light each
 * placed wheel. State swaps that leave a wheel in place are kept out of that tracking in both
 * directions. Only the server side does any of this work.
 */
package tech.daldaro.ages.wheel;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The wheel in the square. It lights up ({@link #READY}) while the window is open; using it
 * then spins. Placed blocks are remembered so the window can light them all.
 */
public class WheelBlock extends Block {
    public static final BooleanProperty READY = BooleanProperty.create("ready");

    public WheelBlock(Properties properties) {
        super(properties);
        // Every new wheel starts unlit; READY can be set here because createBlockStateDefinition
        // has already added it during the super constructor.
        registerDefaultState(defaultBlockState().setValue(READY, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(READY);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Flipping READY replaces the state in place: not a new wheel.
        if (oldState.getBlock() == this) return;
        // Only a server level is tracked, so the client's copy of a placement never reaches Wheel.
        if (level instanceof ServerLevel serverLevel) {
            Wheel.blockPlaced(serverLevel, pos);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Mirrors onPlace: when the new state is still a wheel, only READY changed, so Wheel keeps
        // the position. Wheel is told before super.onRemove runs.
        if (newState.getBlock() != this && level instanceof ServerLevel serverLevel) {
            Wheel.blockRemoved(serverLevel, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The client answers SUCCESS at once so the hand swings; whether it spins is decided only
        // on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        MinecraftServer server = level.getServer();
        if (server == null || !(player instanceof ServerPlayer spinner)) return InteractionResult.PASS;
        if (!Wheel.isOpen(server)) {
            // The true flag sends the text to the action bar rather than chat.
            spinner.displayClientMessage(Component.literal("The wheel is still. It turns when its window opens.")
                    .withStyle(ChatFormatting.GRAY), true);
            // A closed wheel still ends the use with CONSUME, the same result as a spin.
            return InteractionResult.CONSUME;
        }
        Wheel.spin(server, spinner);
        return InteractionResult.CONSUME;
    }
}
