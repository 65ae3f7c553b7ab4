// Stand-in for Charta's mod entry (mod id "charta"): its blocks, seat entity, and the card tables' server tick.
package dev.lucaargolo.charta;

import dev.lucaargolo.charta.common.block.*;
import dev.lucaargolo.charta.common.block.entity.CardTableBlockEntity;
import dev.lucaargolo.charta.common.entity.SeatEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.*;

@Mod(Charta.MOD_ID)
public final class Charta {
    public static final String MOD_ID = "charta";
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, MOD_ID);

    public static final DeferredBlock<CardTableBlock> OAK_CARD_TABLE = BLOCKS.register("oak_card_table",
            () -> new CardTableBlock(BlockBehaviour.Properties.of()));
    public static final DeferredBlock<GameChairBlock> OAK_GAME_CHAIR = BLOCKS.register("oak_game_chair",
            () -> new GameChairBlock(BlockBehaviour.Properties.of()));
    public static final DeferredHolder<EntityType<?>, EntityType<SeatEntity>> SEAT = ENTITY_TYPES.register("seat",
            () -> EntityType.Builder.<SeatEntity>of(SeatEntity::new, MobCategory.MISC).sized(0.5f, 0.5f).build("seat"));

    public Charta(IEventBus modBus) {
        BLOCKS.register(modBus);
        ENTITY_TYPES.register(modBus);
        // Charta ticks its tables through the block's ticker, whereas this stub scans every
        // level's block entities after each server tick.
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, Charta::tickTables);
    }

    private static void tickTables(ServerTickEvent.Post event) {
        for (ServerLevel level : event.getServer().getAllLevels()) {
            for (BlockEntity be : level.blockEntities()) {
                if (be instanceof CardTableBlockEntity table && !table.isRemoved()) {
                    CardTableBlockEntity.serverTick(level, table.getBlockPos(), table.getBlockState(), table);
                }
            }
        }
    }
}
