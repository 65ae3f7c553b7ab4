// Stand-in for Minecraft's net.minecraft.network.protocol.common.custom.CustomPacketPayload (plain, for running the mod without the game).
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
