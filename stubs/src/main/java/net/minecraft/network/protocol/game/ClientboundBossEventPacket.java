// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundBossEventPacket (plain, for running the mod without the game).
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;

// One boss bar change (add, remove, name, progress or style) with a readable detail.
public record ClientboundBossEventPacket(UUID id, String operation, String detail) implements Packet<ClientGamePacketListener> {
    /**
     * Minecraft's packet keeps an Operation object, not these strings.
     */
    @Override
    public String describe() { return "bossbar " + operation + (detail.isEmpty() ? "" : " " + detail); }
}
