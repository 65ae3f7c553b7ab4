// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootTable (plain, for running the mod without the game).
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

import org.jetbrains.annotations.Nullable;

/**
 * Pools of weighted entries, read from the vanilla JSON shape. Entries: {@code minecraft:item} (name);
 * other entry kinds give nothing. Functions: {@code minecraft:set_count} (count, add); others are skipped.
 */
public class LootTable {
    /** NeoForge's global loot modifiers run on every rolled list here; the host installs them. */
    public static BiFunction<ObjectArrayList<ItemStack>, LootContext, ObjectArrayList<ItemStack>> globalModifiers = (loot, context) -> loot;

    public record Function(String function, Optional<NumberProvider> count, boolean add) {
        static final Codec<Function> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("function").forGetter(Function::function),
                NumberProvider.CODEC.optionalFieldOf("count").forGetter(Function::count),
                Codec.BOOL.optionalFieldOf("add", false).forGetter(Function::add)
        ).apply(i, Function::new));

        void apply(ItemStack stack, LootContext context) {
            if (function.replace("minecraft:", "").equals("set_count") && count.isPresent()) {
                int n = count.get().getInt(context.getRandom());
                stack.setCount(add ? stack.getCount() + n : n);
            }
        }
    }

    /**
     * Fields the codec does not name, such as conditions and quality, are dropped without error,
     * so every entry here can be picked at its bare weight; in Minecraft, conditions can rule an
     * entry out and quality shifts its weight with luck.
     */
    public record Entry(String type, Optional<ResourceLocation> name, int weight, List<Function> functions) {
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(Entry::type),
                ResourceLocation.CODEC.optionalFieldOf("name").forGetter(Entry::name),
                Codec.INT.optionalFieldOf("weight", 1).forGetter(Entry::weight),
                Function.CODEC.listOf().optionalFieldOf("functions", List.of()).forGetter(Entry::functions)
        ).apply(i, Entry::new));

        void create(List<ItemStack> out, LootContext context) {
            if (!type.replace("minecraft:", "").equals("item")) return;
            name.flatMap(BuiltInRegistries.ITEM::getOptional).ifPresent(item -> {
                ItemStack stack = new ItemStack(item);
                for (Function f : functions) f.apply(stack, context);
                if (!stack.isEmpty()) out.add(stack);
            });
        }
    }

    /**
     * Pool conditions and bonus_rolls are likewise ignored here, though Minecraft reads both.
     */
    public record Pool(NumberProvider rolls, List<Entry> entries) {
        static final Codec<Pool> CODEC = RecordCodecBuilder.create(i -> i.group(
                NumberProvider.CODEC.fieldOf("rolls").forGetter(Pool::rolls),
                Entry.CODEC.listOf().fieldOf("entries").forGetter(Pool::entries)
        ).apply(i, Pool::new));

        void roll(List<ItemStack> out, LootContext context) {
            int total = 0;
            for (Entry e : entries) total += Math.max(0, e.weight());
            for (int r = rolls.getInt(context.getRandom()); r > 0 && total > 0; r--) {
                int pick = context.getRandom().nextInt(total);
                for (Entry e : entries) {
                    pick -= Math.max(0, e.weight());
                    if (pick < 0) { e.create(out, context); break; }
                }
            }
        }
    }

    public static final Codec<LootTable> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("type", "minecraft:generic").forGetter(t -> t.type),
            Pool.CODEC.listOf().optionalFieldOf("pools", List.of()).forGetter(t -> t.pools)
    ).apply(i, LootTable::new));

    public static final LootTable EMPTY = new LootTable("minecraft:empty", List.of());

    private final String type;
    private final List<Pool> pools;
    @Nullable private ResourceLocation lootTableId;

    public LootTable(String type, List<Pool> pools) {
        this.type = type;
        this.pools = List.copyOf(pools);
    }

    /** The id this table was loaded under (NeoForge); set once by the loader. */
    public void setLootTableId(ResourceLocation id) { if (lootTableId == null) lootTableId = id; }

    /** Rolls the table: every pool, stacks split to their size, then the global modifiers. */
    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        LootContext context = new LootContext(params, params.getLevel().getRandom(), lootTableId);
        List<ItemStack> rolled = new ArrayList<>();
        for (Pool p : pools) p.roll(rolled, context);
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        for (ItemStack s : rolled) {
            while (s.getCount() > s.getMaxStackSize()) out.add(s.split(s.getMaxStackSize()));
            if (!s.isEmpty()) out.add(s);
        }
        return this == EMPTY ? out : globalModifiers.apply(out, context);
    }
}
