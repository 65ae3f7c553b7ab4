// Stand-in for Charta's ModBlockEntityTypes (the card table's block entity type).
package dev.lucaargolo.charta.common.block.entity;

import dev.lucaargolo.charta.Charta;
import java.util.function.Supplier;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ModBlockEntityTypes {
    private static BlockEntityType<CardTableBlockEntity> cardTable;

    /**
     * This stub builds the type lazily and never registers it, unlike Charta's registered type.
     */
    public static final Supplier<BlockEntityType<CardTableBlockEntity>> CARD_TABLE = () -> cardTable != null ? cardTable
            : (cardTable = BlockEntityType.Builder.of(CardTableBlockEntity::new, Charta.OAK_CARD_TABLE.get()).build(null));
}
