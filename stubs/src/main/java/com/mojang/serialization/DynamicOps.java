// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps (plain, for running the mod without the game).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * DataFixerUpper's DynamicOps also offers getMap with MapLike, mergeToMap, mergeToList, remove and
 * compressMaps; this stub has none of them, so codecs here read maps only through getStringMap
 * with string keys.
 */
public interface DynamicOps<T> {
    T empty();

    T createString(String value);

    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createList(Stream<T> elements);

    T createMap(Stream<Pair<T, T>> entries);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    <U> U convertTo(DynamicOps<U> outOps, T input);

    default T createByte(byte value) { return createNumeric(value); }

    default T createShort(short value) { return createNumeric(value); }

    default T createInt(int value) { return createNumeric(value); }

    default T createLong(long value) { return createNumeric(value); }

    default T createFloat(float value) { return createNumeric(value); }

    default T createDouble(double value) { return createNumeric(value); }

    default T createMap(Map<T, T> map) {
        return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())));
    }

    default DataResult<Map<String, T>> getStringMap(T input) {
        return getMapValues(input).flatMap(entries -> {
            Map<String, T> out = new LinkedHashMap<>();
            StringBuilder errors = new StringBuilder();
            entries.forEach(p -> getStringValue(p.getFirst())
                    .ifSuccess(k -> out.put(k, p.getSecond()))
                    .ifError(e -> errors.append(errors.length() > 0 ? "; " : "").append(e.message())));
            return errors.length() > 0 ? DataResult.error(errors::toString, out) : DataResult.success(out);
        });
    }
}
