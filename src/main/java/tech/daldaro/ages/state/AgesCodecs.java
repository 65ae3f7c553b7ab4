/*
 * Provides shared Mojang serialization codecs for the saved state: sets stored as lists, string-
 * and UUID-keyed maps of longs, integer keys stored as strings, and enums stored by lowercase
 * name.
 */
package tech.daldaro.ages.state;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.ResourceLocation;

/** Shared codecs for the saved state. */
public final class AgesCodecs {
    private AgesCodecs() {}

    /**
     * Sets are written as a list in iteration order. Decoding into a LinkedHashSet keeps the list
     * order and drops duplicates, so ["a","b","a"] reads back as {a, b}.
     */
    public static <T> Codec<Set<T>> setOf(Codec<T> element) {
        return element.listOf()
                .xmap(LinkedHashSet::new, ArrayList::new);
    }

    public static final Codec<Set<String>> STRING_SET = setOf(Codec.STRING);
    public static final Codec<Set<UUID>> UUID_SET = setOf(UUIDUtil.STRING_CODEC);
    public static final Codec<Set<ResourceLocation>> RL_SET = setOf(ResourceLocation.CODEC);

    public static final Codec<Map<String, Long>> STRING_LONG_MAP =
            Codec.unboundedMap(Codec.STRING, Codec.LONG);
    public static final Codec<Map<UUID, Long>> UUID_LONG_MAP =
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.LONG);

    /** Integer map keys, stored as strings ("1"). */
    public static final Codec<Integer> INT_KEY = Codec.STRING.xmap(
            Integer::parseInt,
            String::valueOf);

    /** Enum by name, lowercase on disk. */
    public static <E extends Enum<E>> Codec<E> enumOf(Class<E> type) {
        // Names are uppercased before lookup, so "none" and "NONE" both decode to NONE.
        // Enum.valueOf throws IllegalArgumentException for a name with no matching constant.
        return Codec.STRING.xmap(
                s -> Enum.valueOf(type, s.toUpperCase(Locale.ROOT)),
                e -> e.name()
                        .toLowerCase(Locale.ROOT));
    }
}
