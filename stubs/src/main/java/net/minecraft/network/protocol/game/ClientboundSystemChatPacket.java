// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundSystemChatPacket (plain, for running the mod without the game).
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSystemChatPacket(Component content, boolean overlay) implements Packet<ClientGamePacketListener> {
    @Override
    public String describe() { return (overlay ? "actionbar " : "chat ") + content.getString(); }
}
