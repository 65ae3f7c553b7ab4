// Stand-in for Minecraft's net.minecraft.network.protocol.Packet (plain, for running the mod without the game).
package net.minecraft.network.protocol;

/**
 * Unlike Minecraft's Packet, this declares no type or handle method.
 */
public interface Packet<T> {
    // One readable line for the host output: the kind, a space, the text.
    default String describe() { return toString(); }
}
