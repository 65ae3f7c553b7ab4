// Stand-in for Minecraft's net.minecraft.network.codec.StreamDecoder (plain, for running the mod without the game).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
