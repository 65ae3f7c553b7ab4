// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.parameters.LootContextParamSet (plain, for running the mod without the game).
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

/** Which parameters a kind of loot roll must carry and which it may. */
public record LootContextParamSet(Set<LootContextParam<?>> required, Set<LootContextParam<?>> optional) {
    public boolean isAllowed(LootContextParam<?> param) { return required.contains(param) || optional.contains(param); }
}
