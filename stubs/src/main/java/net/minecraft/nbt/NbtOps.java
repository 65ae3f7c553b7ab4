// Stand-in for Minecraft's net.minecraft.nbt.NbtOps (plain, for running the mod without the game).
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.stream.Stream;

/**
 * Covers only byte, int, long, float, double, string, list and compound tags, with no short or
 * array tags, so createShort, through the DynamicOps default, reaches createNumeric and a short 5
 * becomes the LongTag 5L. createNumeric chooses the tag from the boxed number's class, where the
 * game's NbtOps always makes a DoubleTag; any other integral value below 9e18 becomes a LongTag,
 * and the rest a DoubleTag.
 */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    @Override
    public Tag empty() { return EndTag.INSTANCE; }

    @Override
    public Tag createString(String value) { return StringTag.valueOf(value); }

    @Override
    public Tag createNumeric(Number n) {
        if (n instanceof Integer i) return IntTag.valueOf(i);
        if (n instanceof Long l) return LongTag.valueOf(l);
        if (n instanceof Byte b) return ByteTag.valueOf(b);
        if (n instanceof Float f) return FloatTag.valueOf(f);
        if (n instanceof Double d) return DoubleTag.valueOf(d);
        double d = n.doubleValue();
        return d == Math.rint(d) && Math.abs(d) < 9.0E18 ? LongTag.valueOf(n.longValue()) : DoubleTag.valueOf(d);
    }

    @Override
    public Tag createByte(byte value) { return ByteTag.valueOf(value); }

    @Override
    public Tag createInt(int value) { return IntTag.valueOf(value); }

    @Override
    public Tag createLong(long value) { return LongTag.valueOf(value); }

    @Override
    public Tag createFloat(float value) { return FloatTag.valueOf(value); }

    @Override
    public Tag createDouble(double value) { return DoubleTag.valueOf(value); }

    @Override
    public Tag createBoolean(boolean value) { return ByteTag.valueOf(value); }

    @Override
    public Tag createList(Stream<Tag> elements) {
        ListTag list = new ListTag();
        elements.filter(t -> t != EndTag.INSTANCE).forEach(list::add);
        return list;
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> entries) {
        CompoundTag tag = new CompoundTag();
        entries.filter(p -> p.getSecond() != EndTag.INSTANCE).forEach(p -> tag.put(p.getFirst().getAsString(), p.getSecond()));
        return tag;
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        if (input instanceof StringTag s) return DataResult.success(s.getAsString());
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        if (input instanceof NumericTag n) return DataResult.success(n.getAsNumber());
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Tag input) {
        if (input instanceof NumericTag n) return DataResult.success(n.getAsDouble() != 0);
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag l) return DataResult.success(l.stream());
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (input instanceof CompoundTag c) {
            return DataResult.success(c.getAllKeys().stream().map(k -> Pair.of(StringTag.valueOf(k), c.get(k))));
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> out, Tag input) {
        if (input instanceof ByteTag b) return out.createByte(b.getAsByte());
        if (input instanceof IntTag i) return out.createInt(i.getAsInt());
        if (input instanceof LongTag l) return out.createLong(l.getAsLong());
        if (input instanceof FloatTag f) return out.createFloat(f.getAsFloat());
        if (input instanceof DoubleTag d) return out.createDouble(d.getAsDouble());
        if (input instanceof StringTag s) return out.createString(s.getAsString());
        if (input instanceof ListTag l) return out.createList(l.stream().map(t -> convertTo(out, t)));
        if (input instanceof CompoundTag c) {
            return out.createMap(c.getAllKeys().stream().map(k -> Pair.of(out.createString(k), convertTo(out, c.get(k)))));
        }
        return out.empty();
    }
}
