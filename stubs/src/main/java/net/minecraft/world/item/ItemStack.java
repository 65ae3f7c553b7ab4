// Stand-in for Minecraft's net.minecraft.world.item.ItemStack (plain, for running the mod without the game).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** An item, a count, and the components changed from the item's defaults (an empty Optional marks a removed default). */
public final class ItemStack {
    /** Encoded as {"id": value, "!id": {}}. */
    private static final Codec<Map<DataComponentType<?>, Optional<?>>> PATCH_CODEC = new Codec<>() {
        @Override public <T> DataResult<T> encode(Map<DataComponentType<?>, Optional<?>> input, DynamicOps<T> ops, T prefix) {
            List<Pair<T, T>> entries = new ArrayList<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : input.entrySet()) {
                ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey());
                if (id == null) return DataResult.error(() -> "Unregistered component type " + e.getKey());
                if (e.getValue().isEmpty()) {
                    entries.add(Pair.of(ops.createString("!" + id), ops.createMap(java.util.stream.Stream.empty())));
                    continue;
                }
                Codec<?> codec = e.getKey().codec();
                if (codec == null) continue; // transient component, not saved
                DataResult<T> value = encodeValue(codec, e.getValue().get(), ops);
                if (value instanceof DataResult.Error<T> err) return DataResult.error(() -> id + ": " + err.message());
                entries.add(Pair.of(ops.createString(id.toString()), value.getOrThrow()));
            }
            return DataResult.success(ops.createMap(entries.stream()));
        }

        @Override public <T> DataResult<Pair<Map<DataComponentType<?>, Optional<?>>, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStringMap(input).flatMap(map -> {
                Map<DataComponentType<?>, Optional<?>> out = new LinkedHashMap<>();
                for (Map.Entry<String, T> e : map.entrySet()) {
                    boolean removed = e.getKey().startsWith("!");
                    ResourceLocation id = ResourceLocation.tryParse(removed ? e.getKey().substring(1) : e.getKey());
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
                    if (type == null) return DataResult.error(() -> "No component with type: '" + e.getKey() + "'");
                    if (removed) { out.put(type, Optional.empty()); continue; }
                    Codec<?> codec = type.codec();
                    if (codec == null) return DataResult.error(() -> "Component " + id + " is not persistent");
                    DataResult<?> value = codec.parse(ops, e.getValue());
                    if (value instanceof DataResult.Error<?> err) return DataResult.error(() -> id + ": " + err.message());
                    out.put(type, Optional.of(value.getOrThrow()));
                }
                return DataResult.success(Pair.of(out, input));
            });
        }
    };

    @SuppressWarnings("unchecked")
    private static <V, T> DataResult<T> encodeValue(Codec<V> codec, Object value, DynamicOps<T> ops) {
        return codec.encodeStart(ops, (V) value);
    }

    public static final Codec<ItemStack> CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.<ItemStack>create(i -> i.group(
            BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("id").forGetter(ItemStack::getItemHolder),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            PATCH_CODEC.optionalFieldOf("components", Map.of()).forGetter(s -> s.patch)
    ).apply(i, (h, c, p) -> new ItemStack(h.value(), c, p))).validate(s -> s.isEmpty() ? DataResult.error(() -> "Item must not be minecraft:air") : DataResult.success(s)));

    /** An empty stack is written as, and read from, an empty map. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override public <T> DataResult<T> encode(ItemStack input, DynamicOps<T> ops, T prefix) {
            return input.isEmpty() ? DataResult.success(ops.createMap(java.util.stream.Stream.empty())) : CODEC.encode(input, ops, prefix);
        }

        @Override public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<Map<String, T>> asMap = ops.getStringMap(input);
            if (asMap instanceof DataResult.Success<Map<String, T>> ok && ok.value().isEmpty()) return DataResult.success(Pair.of(EMPTY, input));
            return CODEC.decode(ops, input);
        }
    };

    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, new LinkedHashMap<>());

    /** What a client gets: count, item id, then each changed component through its network codec ("!id" when removed); one with no network codec is not sent. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of((buf, s) -> {
        ByteBufCodecs.VAR_INT.encode(buf, s.getCount());
        if (s.isEmpty()) return;
        // The item goes as its id in text here; the game's stream codec sends the item's numeric
        // registry id instead, so these bytes don't match a real client's.
        ByteBufCodecs.STRING_UTF8.encode(buf, String.valueOf(BuiltInRegistries.ITEM.getKey(s.item)));
        List<Map.Entry<DataComponentType<?>, Optional<?>>> sent = s.patch.entrySet().stream().filter(e -> e.getValue().isEmpty() || e.getKey().streamCodec() != null).toList();
        // One count covers all changed components here; the game writes a count of added and a
        // count of removed ones, then the added values and the removed ids.
        ByteBufCodecs.VAR_INT.encode(buf, sent.size());
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : sent) {
            ByteBufCodecs.STRING_UTF8.encode(buf, (e.getValue().isPresent() ? "" : "!") + BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey()));
            if (e.getValue().isPresent()) encodeValue(e.getKey().streamCodec(), e.getValue().get(), buf);
        }
    }, buf -> {
        int count = ByteBufCodecs.VAR_INT.decode(buf);
        if (count <= 0) return EMPTY;
        ItemStack s = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(ByteBufCodecs.STRING_UTF8.decode(buf))), count);
        for (int i = ByteBufCodecs.VAR_INT.decode(buf); i > 0; i--) {
            String id = ByteBufCodecs.STRING_UTF8.decode(buf);
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(id.replace("!", "")));
            s.patch.put(type, id.startsWith("!") ? Optional.empty() : Optional.of(type.streamCodec().decode(buf)));
        }
        return s;
    });

    @SuppressWarnings("unchecked")
    private static <V> void encodeValue(StreamCodec<? super RegistryFriendlyByteBuf, V> codec, Object value, RegistryFriendlyByteBuf buf) {
        codec.encode(buf, (V) value);
    }

    @Nullable private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Optional<?>> patch;

    private ItemStack(@Nullable Item item, int count, Map<DataComponentType<?>, Optional<?>> patch) {
        this.item = item;
        this.count = count;
        this.patch = new LinkedHashMap<>(patch);
    }

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this(item == null ? null : item.asItem(), count, Map.of()); }

    public ItemStack(Holder<Item> item, int count, DataComponentPatch components) {
        this(item.value(), count, Map.of());
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : components.entrySet()) patch.put(e.getKey(), e.getValue());
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public Holder<Item> getItemHolder() { return getItem().builtInRegistryHolder(); }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { grow(-n); }

    public ItemStack split(int n) {
        int take = Math.min(n, getCount());
        ItemStack out = copyWithCount(take);
        shrink(take);
        return out;
    }

    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, patch); }
    public ItemStack copyWithCount(int n) { return isEmpty() ? EMPTY : new ItemStack(item, n, patch); }

    public boolean is(Item other) { return getItem() == other; }

    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }

    public Map<DataComponentType<?>, Object> getComponents() {
        Map<DataComponentType<?>, Object> out = new LinkedHashMap<>(isEmpty() ? Map.of() : item.prototype());
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.entrySet()) {
            if (e.getValue().isPresent()) out.put(e.getKey(), e.getValue().get()); else out.remove(e.getKey());
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    @Nullable public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> changed = patch.get(type);
        if (changed != null) return (T) changed.orElse(null);
        return isEmpty() ? null : (T) item.prototype().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    public boolean has(DataComponentType<?> type) { return get(type) != null; }

    /** Sets a component (null removes it); returns the value it had. */
    @Nullable public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        if (this == EMPTY) return null;
        @SuppressWarnings("unchecked") T old = (T) get(type);
        if (value == null) { removeComponent(type); return old; }
        if (Objects.equals(value, isEmpty() ? null : item.prototype().get(type))) patch.remove(type);
        else patch.put(type, Optional.of(value));
        return old;
    }

    @Nullable public <T> T remove(DataComponentType<? extends T> type) {
        if (this == EMPTY) return null;
        T old = get(type);
        removeComponent(type);
        return old;
    }

    private void removeComponent(DataComponentType<?> type) {
        if (!isEmpty() && item.prototype().containsKey(type)) patch.put(type, Optional.empty());
        else patch.remove(type);
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    /**
     * Holds only the name, the item's own lines and, when advanced, the item id; the game also
     * adds lines such as enchantments and attribute modifiers, and when advanced the durability
     * and component count.
     */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        if (flag.isAdvanced()) lines.add(Component.literal(String.valueOf(BuiltInRegistries.ITEM.getKey(getItem()))));
        return lines;
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!isSameItem(a, b)) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.getComponents().equals(b.getComponents());
    }

    public static int hashItemAndComponents(@Nullable ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return 31 * (id == null ? stack.getItem().hashCode() : id.hashCode()) + stack.getComponents().hashCode();
    }

    @Override public String toString() { return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem()); }
}
