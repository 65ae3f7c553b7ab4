// Stand-in for Charta's CardTableBlock (joining table blocks; each carries a table block entity).
package dev.lucaargolo.charta.common.block;

import dev.lucaargolo.charta.common.block.entity.CardTableBlockEntity;
import java.util.*;
import net.minecraft.core.*;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;

public class CardTableBlock extends Block implements EntityBlock {
    public static final BooleanProperty CLOTH = BooleanProperty.create("cloth");
    public static final EnumProperty<DyeColor> COLOR = EnumProperty.create("color", DyeColor.class);

    public CardTableBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(CLOTH, false).setValue(COLOR, DyeColor.WHITE));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(CLOTH, COLOR); }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new CardTableBlockEntity(pos, state); }

    public List<BlockPos> getMultiblock(Level level, BlockPos pos) {
        Set<BlockPos> seen = new LinkedHashSet<>();
        Deque<BlockPos> todo = new ArrayDeque<>();
        todo.add(pos.immutable());
        while (!todo.isEmpty() && seen.size() < 9) {
            BlockPos p = todo.poll();
            if (!(level.getBlockState(p).getBlock() instanceof CardTableBlock) || !seen.add(p)) continue;
            for (Direction d : Direction.Plane.HORIZONTAL) todo.add(p.relative(d).immutable());
        }
        List<BlockPos> out = new ArrayList<>(seen);
        out.sort(Comparator.comparingInt((BlockPos b) -> b.getX()).thenComparingInt(b -> b.getZ()));
        return out;
    }
}
