// Stand-in for NeoForge's payload registration record (type, stream codec, handler, direction) kept for the host.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public record PayloadRegistration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient) {
    @SuppressWarnings("unchecked")
    public void handle(CustomPacketPayload payload, IPayloadContext context) { handler.handle((T) payload, context); }
}
