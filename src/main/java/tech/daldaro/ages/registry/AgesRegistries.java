/*
 * Declares the mod's items, blocks, data component types and loot modifier codecs as deferred
 * entries in the "ages" namespace. register attaches the four registers and a creative-tab
 * listener to the mod bus. Each entry is a supplier that resolves only after its register has
 * fired. Block items therefore look up their block with get() inside their own supplier, which
 * runs during item registration, after blocks are registered. The listener adds eleven items to
 * the vanilla ingredients tab.
 */
package tech.daldaro.ages.registry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import tech.daldaro.ages.relic.RelicItem;
import tech.daldaro.ages.relic.WrapLockedModifier;
import tech.daldaro.ages.relic.Wrapped;
import tech.daldaro.ages.secrets.PlaceLettersModifier;
import tech.daldaro.ages.secrets.SealedLetterItem;
import tech.daldaro.ages.warzone.WarzoneOrigin;
import tech.daldaro.ages.wheel.WheelBlock;

/** Items, blocks, data components and loot modifier codecs of the mod. */
public final class AgesRegistries {

    private AgesRegistries() {
    }

    /**
     * Every name registered below becomes an id in the "ages" namespace, for example
     * ages:unknown_relic.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("ages");

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("ages");

    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "ages");

    /**
     * This register holds codecs, not modifier instances: a loot modifier file in a data pack
     * names one of these codecs by id, and the codec builds the modifier from that file.
     */
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "ages");

    public static final DeferredItem<RelicItem> UNKNOWN_RELIC =
            ITEMS.register("unknown_relic", () -> new RelicItem(new Item.Properties()));

    public static final DeferredItem<Item> CAVE_MARK =
            ITEMS.register("cave_mark", () -> new Item(new Item.Properties().stacksTo(64)));

    /** Seals stack to 1, cores to 16. */
    public static final DeferredItem<Item> KINGDOMS_SEAL =
            ITEMS.register("kingdoms_seal", () -> new DescribedItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> EMPIRES_CORE =
            ITEMS.register("empires_core", () -> new DescribedItem(new Item.Properties().stacksTo(16)));
    public static final DeferredItem<Item> EMPIRES_SEAL =
            ITEMS.register("empires_seal", () -> new DescribedItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> ASCENSION_CORE =
            ITEMS.register("ascension_core", () -> new DescribedItem(new Item.Properties().stacksTo(16)));
    public static final DeferredItem<Item> STAR_SEAL =
            ITEMS.register("star_seal", () -> new DescribedItem(new Item.Properties().stacksTo(1)));

    /**
     * UniformInt.of(3, 7) gives a random whole amount of experience from 3 to 7 for each break.
     * Drops need the correct tool, hardness is 4.5 and blast resistance is 3.0.
     */
    public static final DeferredBlock<Block> DEEP_ORE = BLOCKS.register("deep_ore",
            () -> new DropExperienceBlock(UniformInt.of(3, 7), BlockBehaviour.Properties.of()
                    .mapColor(MapColor.DEEPSLATE)
                    .requiresCorrectToolForDrops()
                    .strength(4.5f, 3.0f)
                    .sound(SoundType.DEEPSLATE)));
    /**
     * DEEP_ORE.get() runs only when this supplier runs at item registration; calling it while the
     * class loads would fail because the block is not yet bound.
     */
    public static final DeferredItem<BlockItem> DEEP_ORE_ITEM =
            ITEMS.register("deep_ore", () -> new BlockItem(DEEP_ORE.get(), new Item.Properties()));
    /**
     * The raw drop is its own plain item, separate from the placeable deep_ore block item.
     */
    public static final DeferredItem<Item> RAW_DEEP_ORE =
            ITEMS.register("raw_deep_ore", () -> new DescribedItem(new Item.Properties()));

    public static final DeferredItem<SealedLetterItem> SEALED_LETTER =
            ITEMS.register("sealed_letter", () -> new SealedLetterItem(new Item.Properties()));

    /** Lights up while ready. */
    public static final DeferredBlock<WheelBlock> WHEEL = BLOCKS.register("wheel",
            () -> new WheelBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.0f, 6.0f)
                    .sound(SoundType.WOOD)
                    .lightLevel(state -> state.getValue(WheelBlock.READY) ? 12 : 0)));
    /**
     * WHEEL.get() is deferred in the same way as the deep ore block lookup.
     */
    public static final DeferredItem<BlockItem> WHEEL_ITEM =
            ITEMS.register("wheel", () -> new BlockItem(WHEEL.get(), new Item.Properties()));

    /**
     * persistent saves the string with the item stack using Codec.STRING, and networkSynchronized
     * sends it to clients as UTF-8. Without that second step the value would stay server-side
     * only.
     */
    public static final Supplier<DataComponentType<String>> SECRET = COMPONENTS.register("secret",
            () -> DataComponentType.<String>builder()
                    .persistent(Codec.STRING)
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8)
                    .build());

    /**
     * Same pattern as SECRET: WarzoneOrigin supplies its own save codec and its own network codec.
     */
    public static final Supplier<DataComponentType<WarzoneOrigin>> WARZONE_ORIGIN = COMPONENTS.register("warzone_origin",
            () -> DataComponentType.<WarzoneOrigin>builder()
                    .persistent(WarzoneOrigin.CODEC)
                    .networkSynchronized(WarzoneOrigin.STREAM_CODEC)
                    .build());

    public static final Supplier<DataComponentType<Wrapped>> WRAPPED =
            COMPONENTS.register("wrapped",
                    () -> DataComponentType
                            .<Wrapped>builder()
                            .persistent(Wrapped.CODEC)
                            .networkSynchronized(Wrapped.STREAM_CODEC)
                            .build());

    /**
     * Loot modifier files refer to these codecs by their ids, ages:place_letters and
     * ages:wrap_locked.
     */
    public static final Supplier<MapCodec<PlaceLettersModifier>> PLACE_LETTERS =
            LOOT_MODIFIERS.register("place_letters", () -> PlaceLettersModifier.CODEC);

    public static final Supplier<MapCodec<WrapLockedModifier>> WRAP_LOCKED =
            LOOT_MODIFIERS.register("wrap_locked", () -> WrapLockedModifier.CODEC);

    /** Attaches all registers and the creative-tab listener to the mod bus. */
    public static void register(IEventBus modBus) {
        // A register that is not attached here never fires, so its holders stay unbound and get()
        // on them fails.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        COMPONENTS.register(modBus);
        LOOT_MODIFIERS.register(modBus);
        // The listener goes on the mod bus because the creative tab contents event is fired there.
        modBus.addListener(AgesRegistries::creativeTabs);
    }

    private static void creativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Resource keys are shared instances, so == compares them correctly; events for all other
        // tabs are ignored.
        if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
            // accept takes the deferred holders directly, and these calls add the items to the tab
            // in this order.
            event.accept(UNKNOWN_RELIC);
            event.accept(CAVE_MARK);
            event.accept(SEALED_LETTER);
            event.accept(KINGDOMS_SEAL);
            event.accept(EMPIRES_CORE);
            event.accept(EMPIRES_SEAL);
            event.accept(ASCENSION_CORE);
            event.accept(STAR_SEAL);
            event.accept(WHEEL_ITEM);
            event.accept(DEEP_ORE_ITEM);
            event.accept(RAW_DEEP_ORE);
        }
    }
}
