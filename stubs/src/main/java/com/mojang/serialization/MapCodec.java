// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec (plain, for running the mod without the game).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

// Reads and writes some of the keys of a map value; codec() turns it into a whole-map codec.
public abstract class MapCodec<A> {
    private Codec<A> codec;

    /**
     * DataFixerUpper's MapCodec decodes from a MapLike and encodes into a RecordBuilder, both
     * keyed by values of T; this stub uses Map<String, T>, so keys that are not strings cannot be
     * represented.
     */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    // Puts this codec's keys into out (which is returned, also on error).
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out);

    public final Codec<A> codec() {
        if (codec == null) {
            MapCodec<A> self = this;
            codec = new Codec<>() {
                public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                    Map<String, T> out = new LinkedHashMap<>(ops.getStringMap(prefix).result().orElse(Map.of()));
                    DataResult<Map<String, T>> r = self.encode(input, ops, out);
                    T map = ops.createMap(out.entrySet().stream().map(e -> Pair.of(ops.createString(e.getKey()), e.getValue())));
                    return r.isSuccess() ? DataResult.success(map) : DataResult.error(() -> r.error().get().message(), map);
                }

                public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                    // DataFixerUpper pairs the decoded value with the input map itself; this stub
                    // pairs it with ops.empty().
                    return ops.getStringMap(input).flatMap(m -> self.decode(ops, m)).map(a -> Pair.of(a, ops.empty()));
                }
            };
        }
        return codec;
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> base = this;
        return new MapCodec<>() {
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) {
                return base.decode(ops, input).map(to);
            }

            public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> out) {
                return base.encode(from.apply(input), ops, out);
            }
        };
    }

    public static <A> MapCodec<A> unit(A value) {
        return unit(() -> value);
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return DataResult.success(value.get());
            }

            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                return DataResult.success(out);
            }
        };
    }
}
