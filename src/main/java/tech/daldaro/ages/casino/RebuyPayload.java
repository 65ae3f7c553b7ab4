package tech.daldaro.ages.casino;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/** A player asks to re-buy with their own wallet. Carries nothing else: the server decides whether it is allowed. */
public record RebuyPayload() implements CustomPacketPayload {

    public static final Type<RebuyPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ages", "casino_rebuy"));

    /**
     * A unit codec writes no bytes and always decodes to an empty payload; the server looks up the
     * sender's seat and the rebuy amount itself.
     */
    public static final StreamCodec<ByteBuf, RebuyPayload> STREAM_CODEC =
            StreamCodec.unit(new RebuyPayload());

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
