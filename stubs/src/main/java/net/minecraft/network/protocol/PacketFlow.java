// Stand-in for Minecraft's net.minecraft.network.protocol.PacketFlow (plain, for running the mod without the game).
package net.minecraft.network.protocol;

public enum PacketFlow { SERVERBOUND, CLIENTBOUND }
