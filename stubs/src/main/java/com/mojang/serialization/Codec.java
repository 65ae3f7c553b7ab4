// Stand-in for DataFixerUpper's com.mojang.serialization.Codec (plain, for running the mod without the game).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

public interface Codec<A> {

    // Writes input; a map prefix (if given) is extended by map-shaped codecs.
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    // Reads a value; the second half of the pair is what this codec did not consume.
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    abstract class Simple<A> implements Codec<A> {
        protected abstract <T> DataResult<T> write(DynamicOps<T> ops, A value);

        protected abstract <T> DataResult<A> read(DynamicOps<T> ops, T input);

        /**
         * The prefix argument is ignored in this stub, unlike DataFixerUpper, whose primitive
         * codecs merge the written value into the prefix through the ops. A value encoded with a
         * non-empty prefix therefore drops that prefix.
         */
        @Override
        public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
            return write(ops, input);
        }

        @Override
        public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
            return read(ops, input).map(a -> Pair.of(a, ops.empty()));
        }
    }

    private static <A> Codec<A> numeric(Function<Number, A> from) {
        return new Simple<>() {
            // Every numeric codec here writes through createNumeric, while DataFixerUpper's INT,
            // LONG, FLOAT and DOUBLE call createInt, createLong, createFloat and createDouble.
            // Formats that store number types separately may therefore see a different type than
            // with the library.
            protected <T> DataResult<T> write(DynamicOps<T> ops, A value) {
                return DataResult.success(ops.createNumeric((Number) value));
            }

            protected <T> DataResult<A> read(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(from);
            }
        };
    }

    Codec<String> STRING = new Simple<>() {
        protected <T> DataResult<T> write(DynamicOps<T> ops, String value) {
            return DataResult.success(ops.createString(value));
        }

        protected <T> DataResult<String> read(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }
    };

    Codec<Boolean> BOOL = new Simple<>() {
        protected <T> DataResult<T> write(DynamicOps<T> ops, Boolean value) {
            return DataResult.success(ops.createBoolean(value));
        }

        protected <T> DataResult<Boolean> read(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }
    };

    Codec<Integer> INT = numeric(Number::intValue);
    Codec<Long> LONG = numeric(Number::longValue);
    Codec<Float> FLOAT = numeric(Number::floatValue);
    Codec<Double> DOUBLE = numeric(Number::doubleValue);

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    // A map with any keys whose codec writes strings (JSON object / NBT compound).
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Simple<>() {
            protected <T> DataResult<T> write(DynamicOps<T> ops, Map<K, V> map) {
                List<Pair<T, T>> entries = new ArrayList<>();
                List<String> errors = new ArrayList<>();
                for (Map.Entry<K, V> e : map.entrySet()) {
                    DataResult<T> k = keyCodec.encodeStart(ops, e.getKey())
                            .flatMap(t -> ops.getStringValue(t).map(s -> t));
                    DataResult<T> v = valueCodec.encodeStart(ops, e.getValue());
                    if (k instanceof DataResult.Error<T> err) errors.add("key " + e.getKey() + ": " + err.message());
                    else if (v instanceof DataResult.Error<T> err) errors.add(e.getKey() + ": " + err.message());
                    else entries.add(Pair.of(k.getOrThrow(), v.getOrThrow()));
                }
                T out = ops.createMap(entries.stream());
                return errors.isEmpty() ? DataResult.success(out) : DataResult.error(() -> String.join("; ", errors), out);
            }

            protected <T> DataResult<Map<K, V>> read(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(stream -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    stream.forEach(p -> {
                        DataResult<K> k = keyCodec.parse(ops, p.getFirst());
                        DataResult<V> v = valueCodec.parse(ops, p.getSecond());
                        if (k instanceof DataResult.Error<K> err) errors.add("key " + p.getFirst() + ": " + err.message());
                        else if (v instanceof DataResult.Error<V> err) errors.add(p.getFirst() + ": " + err.message());
                        else out.put(k.getOrThrow(), v.getOrThrow());
                    });
                    return errors.isEmpty() ? DataResult.success(out) : DataResult.error(() -> String.join("; ", errors), out);
                });
            }
        };
    }

    static <A> Codec<A> unit(A value) {
        return MapCodec.unit(value).codec();
    }

    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> supplier) {
        return new Codec<>() {
            private Codec<A> codec;

            private Codec<A> get() {
                if (codec == null) codec = supplier.get();
                return codec;
            }

            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return get().encode(input, ops, prefix); }

            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return get().decode(ops, input); }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Simple<>() {
            protected <T> DataResult<T> write(DynamicOps<T> ops, List<A> list) {
                List<T> out = new ArrayList<>();
                List<String> errors = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    int index = i;
                    element.encodeStart(ops, list.get(i)).ifSuccess(out::add)
                            .ifError(e -> errors.add("[" + index + "]: " + e.message()));
                }
                T result = ops.createList(out.stream());
                return errors.isEmpty() ? DataResult.success(result) : DataResult.error(() -> String.join("; ", errors), result);
            }

            // Through Simple, the decoded remainder is always ops.empty(). In DataFixerUpper the
            // list codec's remainder is a list of the elements that failed to decode, and here
            // those failures appear only in the error message.
            protected <T> DataResult<List<A>> read(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    List<T> items = stream.toList();
                    for (int i = 0; i < items.size(); i++) {
                        int index = i;
                        element.parse(ops, items.get(i)).ifSuccess(out::add)
                                .ifError(e -> errors.add("[" + index + "]: " + e.message()));
                    }
                    return errors.isEmpty() ? DataResult.success(out) : DataResult.error(() -> String.join("; ", errors), out);
                });
            }
        };
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> base = this;
        return new Codec<>() {
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).<A>map(a -> a).flatMap(a -> base.encode(a, ops, prefix));
            }

            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return base.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).<S>map(s -> s).map(s -> Pair.of(s, p.getSecond())));
            }
        };
    }

    /**
     * A RuntimeException thrown by either conversion becomes an error result through guard in this
     * stub, while DataFixerUpper's xmap lets it propagate to the caller. The same holds for the
     * from function of comapFlatMap below.
     */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> guard(() -> to.apply(a)), s -> guard(() -> from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> guard(() -> from.apply(s)));
    }

    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    private static <R> DataResult<R> guard(Supplier<R> conversion) {
        try {
            return DataResult.success(conversion.get());
        } catch (RuntimeException e) {
            return DataResult.error(() -> String.valueOf(e.getMessage() != null ? e.getMessage() : e));
        }
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + input.keySet());
                return codec.parse(ops, value).mapError(m -> name + ": " + m);
            }

            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                return codec.encodeStart(ops, input).mapError(m -> name + ": " + m).map(t -> {
                    out.put(name, t);
                    return out;
                });
            }
        };
    }

    // A missing key reads as empty; a present but bad value is an error. Empty is not written.
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.success(Optional.empty());
                return codec.parse(ops, value).mapError(m -> name + ": " + m).map(Optional::of);
            }

            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> out) {
                if (input.isEmpty()) return DataResult.success(out);
                return codec.encodeStart(ops, input.get()).mapError(m -> name + ": " + m).map(t -> {
                    out.put(name, t);
                    return out;
                });
            }
        };
    }

    // A missing key reads as the default; a present but bad value is an error. The default is not written.
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    // Values carry their type under typeKey; the type picks the map codec for the rest of the fields.
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends MapCodec<? extends E>> codec) {
        Codec<A> typeCodec = this;
        return new MapCodec<E>() {
            @SuppressWarnings("unchecked")
            public <T> DataResult<Map<String, T>> encode(E input, DynamicOps<T> ops, Map<String, T> out) {
                A t = type.apply(input);
                MapCodec<E> mc = (MapCodec<E>) codec.apply(t);
                return typeCodec.encodeStart(ops, t).flatMap(k -> {
                    out.put(typeKey, k);
                    return mc.encode(input, ops, out);
                });
            }

            public <T> DataResult<E> decode(DynamicOps<T> ops, Map<String, T> input) {
                T k = input.get(typeKey);
                if (k == null) return DataResult.error(() -> "No key " + typeKey + " in " + input.keySet());
                return typeCodec.parse(ops, k).mapError(m -> typeKey + ": " + m)
                        .flatMap(t -> codec.apply(t).decode(ops, input).map(e -> (E) e));
            }
        }.codec();
    }

    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }
}
