// Stand-in for Charta's GameChairBlock (the chair beside a card table; can carry cloth).
package dev.lucaargolo.charta.common.block;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;

public class GameChairBlock extends SeatBlock {
    public static final BooleanProperty CLOTH = CardTableBlock.CLOTH;
    public static final EnumProperty<DyeColor> COLOR = CardTableBlock.COLOR;

    public GameChairBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(CLOTH, false).setValue(COLOR, DyeColor.WHITE));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(CLOTH, COLOR); }
}
