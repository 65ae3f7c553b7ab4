// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.parameters.LootContextParamSets (plain, for running the mod without the game).
package net.minecraft.world.level.storage.loot.parameters;

import static net.minecraft.world.level.storage.loot.parameters.LootContextParams.*;

import java.util.Set;

public final class LootContextParamSets {
    public static final LootContextParamSet CHEST = new LootContextParamSet(Set.of(ORIGIN), Set.of(THIS_ENTITY));
    public static final LootContextParamSet GIFT = new LootContextParamSet(Set.of(ORIGIN, THIS_ENTITY), Set.of());
    /**
     * Minecraft's ENTITY set also allows direct_attacking_entity, which create() rejects here.
     */
    public static final LootContextParamSet ENTITY = new LootContextParamSet(Set.of(THIS_ENTITY, ORIGIN, DAMAGE_SOURCE), Set.of(ATTACKING_ENTITY, LAST_DAMAGE_PLAYER));
}
