package tech.daldaro.ages.net;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import tech.daldaro.ages.Ages;
import tech.daldaro.ages.state.AgesCodecs;
import tech.daldaro.ages.tiers.Tier;

/**
 * Server-to-client snapshot of the world's age state: current age, when it
 * opened, open previews, tiers, age names and progress.
 *
 * <h2>Versioning</h2>
 *
 * The snapshot carries a {@code v} field. Every field except
 * {@code current_age} has a default, so a missing field decodes to its
 * default instead of failing.
 */
public record StateSyncPayload(Snapshot snapshot) implements CustomPacketPayload {

    /**
     * Clients dispatch on this id, so it must match on both sides.
     */
    public static final Type<StateSyncPayload> TYPE = new Type<>(Ages.id("state"));

    /** The synced world state at one instant. */
    public record Snapshot(
            int version,
            int currentAge,
            long ageOpenedAt,
            Set<String> openPreviews,
            List<Tier> tiers,
            Map<Integer, String> ageNames,
            String progress
    ) {
        /** Wire snapshot version. */
        public static final int VERSION = 1;

        /**
         * Only current_age is required, and a snapshot without it fails to decode. A missing v
         * reads as VERSION, so an older snapshot without v decodes as the current version. On
         * encode, fields equal to their default are left out.
         */
        public static final Codec<Snapshot> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.optionalFieldOf("v", VERSION).forGetter(Snapshot::version),
                Codec.INT.fieldOf("current_age").forGetter(Snapshot::currentAge),
                Codec.LONG.optionalFieldOf("age_opened_at", 0L).forGetter(Snapshot::ageOpenedAt),
                AgesCodecs.STRING_SET.optionalFieldOf("open_previews", Set.of()).forGetter(Snapshot::openPreviews),
                Tier.CODEC.listOf().optionalFieldOf("tiers", List.of()).forGetter(Snapshot::tiers),
                Codec.unboundedMap(AgesCodecs.INT_KEY, Codec.STRING).optionalFieldOf("age_names", Map.of())
                        .forGetter(Snapshot::ageNames),
                Codec.STRING.optionalFieldOf("progress", "").forGetter(Snapshot::progress)
        ).apply(i, Snapshot::new));
    }

    /**
     * The wire form is the Codec's form, so the same required field and defaults apply to network
     * packets.
     */
    public static final StreamCodec<ByteBuf, StateSyncPayload> STREAM_CODEC =
            ByteBufCodecs.fromCodec(Snapshot.CODEC).map(StateSyncPayload::new, StateSyncPayload::snapshot);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
