// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.predicates.LootItemCondition (plain, for running the mod without the game).
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootContext;

/** A test on a loot roll, written {"condition": "<type id>", ...}; types register into REGISTRY (no JSON here uses any). */
public interface LootItemCondition extends Predicate<LootContext> {
    ResourceKey<Registry<LootItemConditionType>> REGISTRY = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("loot_condition_type"));

    Codec<LootItemCondition> DIRECT_CODEC = Codec.lazyInitialized(() -> BuiltInRegistries.registry(REGISTRY).byNameCodec()
            .dispatch("condition", LootItemCondition::getType, LootItemConditionType::codec));

    LootItemConditionType getType();
}
