// Stand-in for Minecraft's net.minecraft.core.component.DataComponents (plain, for running the mod without the game).
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;

public final class DataComponents {
    /**
     * Plain Codec.INT accepts any stack size, while the game's codec limits it to 1 through 99.
     */
    public static final DataComponentType<Integer> MAX_STACK_SIZE = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "max_stack_size",
            DataComponentType.<Integer>builder().persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT).build());
    public static final DataComponentType<Component> CUSTOM_NAME = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "custom_name",
            DataComponentType.<Component>builder().persistent(ComponentSerialization.CODEC).networkSynchronized(ComponentSerialization.STREAM_CODEC).build());

    public static void bootstrap() {
    }
}
