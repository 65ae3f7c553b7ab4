// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.predicates.LootItemConditionType (plain, for running the mod without the game).
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.MapCodec;

public record LootItemConditionType(MapCodec<? extends LootItemCondition> codec) {}
