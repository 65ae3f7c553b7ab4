// Stand-in for Charta's SeatBlock (a block you sit on through a seat entity).
package dev.lucaargolo.charta.common.block;

import dev.lucaargolo.charta.Charta;
import dev.lucaargolo.charta.common.entity.SeatEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.*;

public class SeatBlock extends Block {
    public SeatBlock(Properties properties) { super(properties); }

    public static boolean isSeatOccupied(Level level, BlockPos pos) {
        for (SeatEntity seat : level.getEntitiesOfClass(SeatEntity.class, new AABB(pos))) {
            if (!seat.isRemoved() && !seat.getPassengers().isEmpty()) return true;
        }
        return false;
    }

    public static void sitDown(Level level, BlockPos pos, LivingEntity sitter) {
        if (isSeatOccupied(level, pos)) return;
        SeatEntity seat = new SeatEntity(Charta.SEAT.get(), level);
        seat.setPos(pos.getX() + 0.5, pos.getY() + 0.25, pos.getZ() + 0.5);
        level.addFreshEntity(seat);
        sitter.stopRiding();
        if (!sitter.startRiding(seat)) seat.discard();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (isSeatOccupied(level, pos)) return InteractionResult.FAIL;
        sitDown(level, pos, player);
        return InteractionResult.CONSUME;
    }
}
