// Stand-in for Minecraft's net.minecraft.network.codec.StreamEncoder (plain, for running the mod without the game).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
