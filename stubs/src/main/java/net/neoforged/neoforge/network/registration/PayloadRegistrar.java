// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.PayloadRegistrar (records payload types with their codec and handler).
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private static final Map<ResourceLocation, PayloadRegistration<?>> TABLE = new ConcurrentHashMap<>();

    private final String version;

    /**
     * The version is stored but never compared here, whereas NeoForge uses it to check that both
     * ends of a connection registered the same payload version.
     */
    public PayloadRegistrar(String version) { this.version = version; }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new PayloadRegistration<>(type, codec, handler, true));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new PayloadRegistration<>(type, codec, handler, false));
    }

    private PayloadRegistrar add(PayloadRegistration<?> registration) {
        TABLE.put(registration.type().id(), registration); // a fresh start in the same JVM replaces it
        return this;
    }

    public static PayloadRegistration<?> find(ResourceLocation id) { return TABLE.get(id); }
}
