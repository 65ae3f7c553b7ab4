// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour (plain, for running the mod without the game).
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

/** What every block can do; the level calls these hooks through the block's states. */
public abstract class BlockBehaviour {
    protected BlockBehaviour(Properties properties) {}

    /** The state was just set here (on the server). */
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {}

    /** The state here is being replaced by {@code newState} (on the server). */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {}

    /** A player used the block with an empty hand, or the item in hand passed. */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** The plain world has no physics, light, sound or maps: these settings are accepted and not kept. */
    public static class Properties {
        public static Properties of() { return new Properties(); }

        public Properties mapColor(MapColor color) { return this; }
        public Properties sound(SoundType sound) { return this; }
        public Properties lightLevel(ToIntFunction<BlockState> light) { return this; }
        public Properties strength(float destroy, float resistance) { return this; }
        public Properties requiresCorrectToolForDrops() { return this; }
    }
}
