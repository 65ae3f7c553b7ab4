// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootContext (plain, for running the mod without the game).
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

import org.jetbrains.annotations.Nullable;

/** One loot roll in progress: its parameters, its random source, and the id of the table rolled (null when unnamed). */
public record LootContext(LootParams params, RandomSource random, @Nullable ResourceLocation queriedLootTableId) {
    public ServerLevel getLevel() { return params.getLevel(); }
    public RandomSource getRandom() { return random; }
    public boolean hasParam(LootContextParam<?> param) { return params.params().containsKey(param); }
    @Nullable public <T> T getParamOrNull(LootContextParam<T> param) { return params.getParamOrNull(param); }
    @Nullable public ResourceLocation getQueriedLootTableId() { return queriedLootTableId; }
}
