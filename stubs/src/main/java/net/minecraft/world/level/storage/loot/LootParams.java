// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootParams (plain, for running the mod without the game).
package net.minecraft.world.level.storage.loot;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

import org.jetbrains.annotations.Nullable;

/** The level and parameters of one loot roll. */
public record LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params) {
    public ServerLevel getLevel() { return level; }

    @SuppressWarnings("unchecked")
    @Nullable public <T> T getParamOrNull(LootContextParam<T> param) { return (T) params.get(param); }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new IdentityHashMap<>();

        public Builder(ServerLevel level) { this.level = level; }

        public <T> Builder withParameter(LootContextParam<T> param, T value) { params.put(param, value); return this; }

        /** Checks the set: a missing required parameter or one it does not allow is an error. */
        public LootParams create(LootContextParamSet set) {
            for (LootContextParam<?> p : params.keySet()) {
                if (!set.isAllowed(p)) throw new IllegalArgumentException("Parameters not allowed in this parameter set: [" + p + "]");
            }
            for (LootContextParam<?> p : set.required()) {
                if (!params.containsKey(p)) throw new IllegalArgumentException("Missing required parameters: [" + p + "]");
            }
            return new LootParams(level, new IdentityHashMap<>(params));
        }
    }
}
