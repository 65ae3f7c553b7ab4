/*
 * Carries one HUD snapshot of a run from server to client, sent by Extraction.sendHud. active is
 * false on the last packet of a run, and idle is true once the last event is older than the idle
 * window.
 */
package tech.daldaro.ages.warzone;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import tech.daldaro.ages.Ages;

/**
 * The extraction HUD: current points, active time, the live marks and cap, and
 * whether the clock has stopped from inactivity.
 */
public record ExtractionPayload(
        boolean active,
        long points,
        long minutes,
        String band,
        long marks,
        long cap,
        boolean idle
) implements CustomPacketPayload {
    /**
     * The id under which this payload type is known on both sides.
     */
    public static final CustomPacketPayload.Type<ExtractionPayload> TYPE =
            new CustomPacketPayload.Type<>(Ages.id("extraction"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ExtractionPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {
                // Decode reads the fields in the same order encode writes them, so a change to one
                // side must be matched on the other. The four counts are variable-length longs, so
                // small values take few bytes.
                buf.writeBoolean(p.active());
                buf.writeVarLong(p.points());
                buf.writeVarLong(p.minutes());
                ByteBufCodecs.STRING_UTF8.encode(buf, p.band());
                buf.writeVarLong(p.marks());
                buf.writeVarLong(p.cap());
                buf.writeBoolean(p.idle());
            }, buf -> new ExtractionPayload(
                    buf.readBoolean(),
                    buf.readVarLong(),
                    buf.readVarLong(),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    buf.readVarLong(),
                    buf.readVarLong(),
                    buf.readBoolean()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
