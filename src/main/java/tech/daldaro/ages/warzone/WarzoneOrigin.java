/*
 * Records where Extraction.stamp marked an item: the dimension, the wall-clock time in
 * milliseconds and the band id. It has one codec for saved data and another for the network.
 */
package tech.daldaro.ages.warzone;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * Where an item came up from: the dimension, when, and the depth band.
 */
public record WarzoneOrigin(ResourceLocation dimension, long at, String band) {
    /**
     * In the saved form, band is optional and data without one decodes as shallow; dimension and
     * at are required.
     */
    public static final Codec<WarzoneOrigin> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.fieldOf("dimension").forGetter(WarzoneOrigin::dimension),
            Codec.LONG.fieldOf("at").forGetter(WarzoneOrigin::at),
            Codec.STRING.optionalFieldOf("band", "shallow").forGetter(WarzoneOrigin::band)
    ).apply(i, WarzoneOrigin::new));

    /**
     * The network form always writes all three fields in order, with the time as a variable-length
     * long and no default for band.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WarzoneOrigin> STREAM_CODEC =
            StreamCodec.composite(
                    ResourceLocation.STREAM_CODEC, WarzoneOrigin::dimension,
                    ByteBufCodecs.VAR_LONG, WarzoneOrigin::at,
                    ByteBufCodecs.STRING_UTF8, WarzoneOrigin::band,
                    WarzoneOrigin::new);
}
