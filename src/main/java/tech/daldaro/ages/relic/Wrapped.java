package tech.daldaro.ages.relic;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * The sealed original carried by an unknown relic: the item itself, the tier and age that lock it,
 * when it was wrapped, and a key for telling copies apart.
 *
 * <p>An empty {@code item} marks a redacted relic, which never unwraps. The network form carries no
 * item, so clients only ever see a redacted one.</p>
 */
public record Wrapped(ItemStack item, String tier, int age, long wrappedAt, long key) {

    /**
     * wrapped_at may be absent and then decodes as 0; the other fields are required.
     */
    public static final Codec<Wrapped> CODEC = RecordCodecBuilder.create(i -> i.group(
            ItemStack.OPTIONAL_CODEC.fieldOf("item").forGetter(Wrapped::item),
            Codec.STRING.fieldOf("tier").forGetter(Wrapped::tier),
            Codec.INT.fieldOf("age").forGetter(Wrapped::age),
            Codec.LONG.optionalFieldOf("wrapped_at", 0L).forGetter(Wrapped::wrappedAt),
            Codec.LONG.fieldOf("key").forGetter(Wrapped::key)
    ).apply(i, Wrapped::new));

    /**
     * Only tier, age and key go over the network; item and wrappedAt decode as EMPTY and 0, which
     * makes every client copy redacted.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Wrapped> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, Wrapped::tier,
            ByteBufCodecs.VAR_INT, Wrapped::age,
            ByteBufCodecs.VAR_LONG, Wrapped::key,
            (tier, age, key) -> new Wrapped(ItemStack.EMPTY, tier, age, 0L, key));

    /** High 32 = item id's hash, low 32 = {@link ItemStack#hashItemAndComponents} truncated. */
    public static long keyOf(ItemStack original) {
        long idHash = BuiltInRegistries.ITEM.getKey(original.getItem()).hashCode();
        // The mask keeps a negative component hash from sign-extending; without it, a hash of -1
        // would XOR ones over the whole id half.
        return (idHash << 32) ^ (ItemStack.hashItemAndComponents(original) & 0xFFFFFFFFL);
    }

    /** Seal a single copy of {@code original}; the relic stack carries the count. */
    public static Wrapped of(ItemStack original, String tier, int age, long now) {
        // A count of 1 is sealed; the relic stack carries the real count.
        ItemStack one = original.copyWithCount(1);
        return new Wrapped(one, tier, age, now, keyOf(one));
    }

    public boolean isRedacted() {
        return item.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Wrapped w)) return false;
        // wrappedAt and the item's count are ignored; hashCode uses only tier, age and key, all of
        // which equals compares.
        return key == w.key && age == w.age && tier.equals(w.tier)
                && ItemStack.isSameItemSameComponents(item, w.item);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tier, age, key);
    }
}
