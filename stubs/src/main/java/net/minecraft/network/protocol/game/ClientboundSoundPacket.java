// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundSoundPacket (plain, for running the mod without the game).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSoundPacket(String sound, String source, float volume, float pitch) implements Packet<ClientGamePacketListener> {
    /**
     * Minecraft's packet also carries a position and seed, and a typed sound and source.
     */
    @Override
    public String describe() { return "sound " + sound + " " + source + " " + volume + " " + pitch; }
}
