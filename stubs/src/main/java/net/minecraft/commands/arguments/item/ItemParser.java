// Stand-in for Minecraft's net.minecraft.commands.arguments.item.ItemParser (plain, for running the mod without the game).
package net.minecraft.commands.arguments.item;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

// Reads item_id[component=value,...]: each value in SNBT form, decoded with the component type's codec.
public class ItemParser {
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_ITEM =
            new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown item '" + id + "'"));
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_COMPONENT =
            new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown component '" + id + "'"));
    public static final Dynamic2CommandExceptionType ERROR_MALFORMED_COMPONENT =
            new Dynamic2CommandExceptionType((id, why) -> new LiteralMessage("Malformed '" + id + "' component: '" + why + "'"));
    public static final DynamicCommandExceptionType ERROR_REPEATED_COMPONENT =
            new DynamicCommandExceptionType(id -> new LiteralMessage("Can't set component '" + id + "' more than once"));
    public static final SimpleCommandExceptionType ERROR_EXPECTED_VALUE =
            new SimpleCommandExceptionType(new LiteralMessage("Expected a value"));

    private final HolderLookup.Provider registries;

    public ItemParser(HolderLookup.Provider registries) { this.registries = registries; }

    public ItemResult parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        ResourceLocation id = ResourceLocationArgument.read(reader);
        Optional<? extends Holder<Item>> item = registries.lookup(Registries.ITEM)
                .flatMap(l -> l.get(ResourceKey.create(Registries.ITEM, id)));
        if (item.isEmpty()) {
            reader.setCursor(start);
            throw ERROR_UNKNOWN_ITEM.createWithContext(reader, id);
        }
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        Set<ResourceLocation> seen = new HashSet<>();
        if (reader.canRead() && reader.peek() == '[') {
            readEntries(reader, ']', () -> {
                int at = reader.getCursor();
                ResourceLocation componentId = ResourceLocationArgument.read(reader);
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getOptional(componentId).orElse(null);
                if (type == null || type.isTransient() || !seen.add(componentId)) {
                    reader.setCursor(at);
                    throw (type == null || type.isTransient() ? ERROR_UNKNOWN_COMPONENT : ERROR_REPEATED_COMPONENT)
                            .createWithContext(reader, componentId);
                }
                reader.skipWhitespace();
                reader.expect('=');
                reader.skipWhitespace();
                set(builder, type, reader.getCursor(), readValue(reader), componentId, reader);
            });
        }
        return new ItemResult(item.get(), seen.isEmpty() ? DataComponentPatch.EMPTY : builder.build());
    }

    private static <T> void set(DataComponentPatch.Builder builder, DataComponentType<T> type, int valueAt, JsonElement value,
                                ResourceLocation id, StringReader reader) throws CommandSyntaxException {
        // Minecraft decodes the parsed SNBT tag with NBT ops that carry registry context, while
        // this stub decodes JSON with plain JsonOps and no registries, so numeric types come only
        // from the JSON form.
        DataResult<T> result = type.codecOrThrow().parse(JsonOps.INSTANCE, value);
        if (result.result().isEmpty()) {
            reader.setCursor(valueAt);
            throw ERROR_MALFORMED_COMPONENT.createWithContext(reader, id, result.error().map(e -> e.message()).orElse("invalid"));
        }
        builder.set(type, result.result().get());
    }

    private interface Entry {
        void read() throws CommandSyntaxException;
    }

    // Skips the opening bracket, reads comma separated entries up to the closing one.
    private static void readEntries(StringReader reader, char close, Entry entry) throws CommandSyntaxException {
        reader.skip();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != close) {
            entry.read();
            reader.skipWhitespace();
            if (reader.canRead() && reader.peek() == ',') {
                reader.skip();
                reader.skipWhitespace();
            }
        }
        reader.expect(close);
    }

    // One SNBT value as JSON: numbers (suffixes b s l f d dropped), strings, booleans, lists, compounds.
    static JsonElement readValue(StringReader reader) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) throw ERROR_EXPECTED_VALUE.createWithContext(reader);
        char c = reader.peek();
        if (c == '{') {
            JsonObject o = new JsonObject();
            readEntries(reader, '}', () -> {
                String key = StringReader.isQuotedStringStart(reader.peek()) ? reader.readQuotedString() : readBare(reader);
                reader.skipWhitespace();
                reader.expect(':');
                o.add(key, readValue(reader));
            });
            return o;
        }
        if (c == '[') {
            JsonArray a = new JsonArray();
            // A typed array prefix such as B; is skipped and the entries read as a plain list,
            // whereas Minecraft's SNBT parser keeps byte, int and long arrays.
            if (reader.canRead(3) && reader.peek(2) == ';') reader.setCursor(reader.getCursor() + 2);
            readEntries(reader, ']', () -> a.add(readValue(reader)));
            return a;
        }
        if (StringReader.isQuotedStringStart(c)) return new JsonPrimitive(reader.readQuotedString());
        int start = reader.getCursor();
        String bare = readBare(reader);
        if (bare.isEmpty()) {
            reader.setCursor(start);
            throw ERROR_EXPECTED_VALUE.createWithContext(reader);
        }
        // Minecraft's SNBT parser turns true and false into the bytes 1 and 0, but here they stay
        // JSON booleans.
        if (bare.equals("true") || bare.equals("false")) return new JsonPrimitive(Boolean.parseBoolean(bare));
        // Minecraft's SNBT parser keeps the byte, short, long, float or double type given by a
        // suffix, but here 1b and 1 read alike.
        String number = bare.matches("-?[0-9.]+[bBsSlLfFdD]") ? bare.substring(0, bare.length() - 1) : bare;
        try {
            if (number.matches("-?[0-9]+")) return new JsonPrimitive(Long.parseLong(number));
            if (number.matches("-?[0-9]*\\.?[0-9]+([eE]-?[0-9]+)?")) return new JsonPrimitive(Double.parseDouble(number));
        } catch (NumberFormatException e) {
            // not a number: a bare string
        }
        return new JsonPrimitive(bare);
    }

    private static String readBare(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && (StringReader.isAllowedInUnquotedString(reader.peek()) || reader.peek() == ':')) reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }

    public record ItemResult(Holder<Item> item, DataComponentPatch components) {
    }
}
