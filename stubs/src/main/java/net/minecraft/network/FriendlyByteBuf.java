// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf (plain, for running the mod without the game).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.SwappedByteBuf;

import java.nio.ByteOrder;

import net.minecraft.network.codec.ByteBufCodecs;

// Netty's SwappedByteBuf delegates every call to its buffer; swapping a little-endian view back to
// big-endian gives a ByteBuf that reads and writes through to the source (bytes and indices).
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends SwappedByteBuf {
    /**
     * Of the game's FriendlyByteBuf methods, only the var-long helpers exist here.
     */
    public FriendlyByteBuf(ByteBuf source) { super(source.order(ByteOrder.LITTLE_ENDIAN)); }

    public long readVarLong() { return ByteBufCodecs.VAR_LONG.decode(this); }

    public FriendlyByteBuf writeVarLong(long value) { ByteBufCodecs.VAR_LONG.encode(this, value); return this; }
}
