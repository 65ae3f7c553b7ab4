// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attributes (plain, for running the mod without the game).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Only two attributes are registered here, whereas Minecraft registers many more.
 */
public final class Attributes {
    public static final ResourceKey<Registry<Attribute>> REGISTRY = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("attribute"));

    public static final Holder<Attribute> MAX_HEALTH = register("generic.max_health", new Attribute(20.0, 1.0, 1024.0));
    public static final Holder<Attribute> ATTACK_DAMAGE = register("generic.attack_damage", new Attribute(2.0, 0.0, 2048.0));

    private static Holder<Attribute> register(String path, Attribute attribute) {
        return Registry.registerForHolder(BuiltInRegistries.registry(REGISTRY), ResourceLocation.withDefaultNamespace(path), attribute);
    }
}
