// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs (plain, for running the mod without the game).
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buf, value) -> {
        int v = value;
        while ((v & ~0x7F) != 0) {
            buf.writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        buf.writeByte(v);
    }, buf -> (int) readVar(buf, 5));

    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of((buf, value) -> {
        long v = value;
        while ((v & ~0x7FL) != 0) {
            buf.writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        buf.writeByte((int) v);
    }, buf -> readVar(buf, 10));

    private static long readVar(ByteBuf buf, int maxBytes) {
        long value = 0;
        for (int i = 0; ; i++) {
            if (i >= maxBytes) throw new IllegalStateException("Var number too big (more than " + maxBytes + " bytes)");
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return value;
        }
    }

    // A var-int byte count, then the UTF-8 bytes; at most 32767 chars.
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buf, s) -> {
        // Only the char count is checked. Failures are IllegalStateException here, while the game
        // uses Netty's EncoderException and DecoderException and also bounds the byte length on
        // both sides.
        if (s.length() > 32767) throw new IllegalStateException("String too big (" + s.length() + " characters)");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        VAR_INT.encode(buf, bytes.length);
        buf.writeBytes(bytes);
    }, buf -> {
        int n = VAR_INT.decode(buf);
        if (n > buf.readableBytes()) throw new IllegalStateException("String of " + n + " bytes, only " + buf.readableBytes() + " left");
        byte[] bytes = new byte[n];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    });

    // Any tag: its type id, then its payload.
    public static final StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of(ByteBufCodecs::writeTag, buf -> readTag(buf, buf.readByte()));

    /**
     * This is not the standard NBT layout: counts are var-ints, each list element carries its own
     * type id, and compounds end without a TAG_End. Tag kinds other than these six write only
     * their id.
     */
    private static void writeTag(ByteBuf buf, Tag tag) {
        buf.writeByte(tag.getId());
        if (tag instanceof StringTag s) STRING_UTF8.encode(buf, s.getAsString());
        else if (tag instanceof ByteTag n) buf.writeByte(n.getAsByte());
        else if (tag instanceof IntTag n) buf.writeInt(n.getAsInt());
        else if (tag instanceof LongTag n) buf.writeLong(n.getAsLong());
        else if (tag instanceof FloatTag n) buf.writeFloat(n.getAsFloat());
        else if (tag instanceof DoubleTag n) buf.writeDouble(n.getAsDouble());
        else if (tag instanceof ListTag l) {
            VAR_INT.encode(buf, l.size());
            for (Tag t : l) writeTag(buf, t);
        } else if (tag instanceof CompoundTag c) {
            VAR_INT.encode(buf, c.size());
            for (String k : c.getAllKeys()) {
                STRING_UTF8.encode(buf, k);
                writeTag(buf, c.get(k));
            }
        }
    }

    /**
     * No NbtAccounter quota limits the size or depth of what is read, unlike the game's TAG codec.
     */
    private static Tag readTag(ByteBuf buf, byte id) {
        switch (id) {
            case Tag.TAG_END: return EndTag.INSTANCE;
            case Tag.TAG_BYTE: return ByteTag.valueOf(buf.readByte());
            case Tag.TAG_INT: return IntTag.valueOf(buf.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(buf.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(buf.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(buf.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(STRING_UTF8.decode(buf));
            case Tag.TAG_LIST: {
                ListTag l = new ListTag();
                for (int i = VAR_INT.decode(buf); i > 0; i--) l.add(readTag(buf, buf.readByte()));
                return l;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (int i = VAR_INT.decode(buf); i > 0; i--) {
                    String k = STRING_UTF8.decode(buf);
                    c.put(k, readTag(buf, buf.readByte()));
                }
                return c;
            }
            default: throw new IllegalStateException("Unknown tag type " + id);
        }
    }

    public static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        return StreamCodec.of(
                (buf, value) -> TAG.encode(buf, codec.encodeStart(NbtOps.INSTANCE, value)
                        .getOrThrow(e -> new IllegalStateException("Failed to encode: " + e + " " + value))),
                buf -> codec.parse(NbtOps.INSTANCE, TAG.decode(buf))
                        .getOrThrow(e -> new IllegalStateException("Failed to decode: " + e)));
    }
}
