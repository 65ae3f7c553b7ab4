// Stand-in for DataFixerUpper's com.mojang.serialization.JsonOps (plain, for running the mod without the game).
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;

import java.util.stream.Stream;

/** DynamicOps over gson's JsonElement. A JSON null inside an object counts as a missing key. */
public final class JsonOps implements DynamicOps<JsonElement> {
    /**
     * DataFixerUpper also has a compressed JsonOps instance; only this uncompressed one exists
     * here.
     */
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}

    @Override
    public JsonElement empty() { return JsonNull.INSTANCE; }

    @Override
    public JsonElement createString(String value) { return new JsonPrimitive(value); }

    @Override
    public JsonElement createNumeric(Number value) { return new JsonPrimitive(value); }

    @Override
    public JsonElement createBoolean(boolean value) { return new JsonPrimitive(value); }

    @Override
    public JsonElement createList(Stream<JsonElement> elements) {
        JsonArray array = new JsonArray();
        elements.forEach(array::add);
        return array;
    }

    @Override
    public JsonElement createMap(Stream<Pair<JsonElement, JsonElement>> entries) {
        JsonObject object = new JsonObject();
        entries.forEach(p -> object.add(p.getFirst().getAsString(), p.getSecond()));
        return object;
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        if (input instanceof JsonPrimitive p && p.isString()) return DataResult.success(p.getAsString());
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        // DataFixerUpper returns gson's own Number here unchanged; this stub passes it through
        // exact, so a parsed 7 comes back as Integer 7 and 7.5 as Double 7.5.
        if (input instanceof JsonPrimitive p && p.isNumber()) return DataResult.success(exact(p.getAsNumber()));
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        if (input instanceof JsonPrimitive p && p.isBoolean()) return DataResult.success(p.getAsBoolean());
        // DataFixerUpper tests byteValue() != 0 for numbers, while this stub tests the double, so
        // 0.5 and 256 read as true here but false there.
        if (input instanceof JsonPrimitive p && p.isNumber()) return DataResult.success(p.getAsDouble() != 0);
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (input instanceof JsonArray a) return DataResult.success(a.asList().stream());
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(JsonElement input) {
        if (input instanceof JsonObject o) {
            return DataResult.success(o.entrySet().stream()
                    .filter(e -> !e.getValue().isJsonNull())
                    .map(e -> Pair.of((JsonElement) new JsonPrimitive(e.getKey()), e.getValue())));
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
        if (input == null || input.isJsonNull()) return outOps.empty();
        if (input instanceof JsonObject o) {
            return outOps.createMap(o.entrySet().stream().filter(e -> !e.getValue().isJsonNull())
                    .map(e -> Pair.of(outOps.createString(e.getKey()), convertTo(outOps, e.getValue()))));
        }
        if (input instanceof JsonArray a) return outOps.createList(a.asList().stream().map(e -> convertTo(outOps, e)));
        JsonPrimitive p = input.getAsJsonPrimitive();
        if (p.isString()) return outOps.createString(p.getAsString());
        if (p.isBoolean()) return outOps.createBoolean(p.getAsBoolean());
        // DataFixerUpper picks the narrowest of createByte, createShort, createInt or createLong
        // for whole numbers, and createFloat when a float holds the value exactly; here a parsed 5
        // goes to createInt and 0.5 to createDouble.
        Number n = exact(p.getAsNumber());
        if (n instanceof Integer i) return outOps.createInt(i);
        if (n instanceof Long l) return outOps.createLong(l);
        if (n instanceof Byte b) return outOps.createByte(b);
        if (n instanceof Short s) return outOps.createShort(s);
        if (n instanceof Float f) return outOps.createFloat(f);
        return outOps.createDouble(n.doubleValue());
    }

    /** Parsed JSON numbers come lazily as text: whole numbers become int or long, others double. */
    private static Number exact(Number n) {
        if (n instanceof Integer || n instanceof Long || n instanceof Double || n instanceof Float
                || n instanceof Byte || n instanceof Short) return n;
        String text = n.toString();
        try {
            long l = Long.parseLong(text);
            return l == (int) l ? (Number) (int) l : (Number) l;
        } catch (NumberFormatException e) {
            return Double.parseDouble(text);
        }
    }

    @Override
    public String toString() { return "JSON"; }
}
