// Stand-in for Minecraft's net.minecraft.advancements.critereon.ContextAwarePredicate (plain, for running the mod without the game).
package net.minecraft.advancements.critereon;

import java.util.List;
import net.minecraft.world.entity.Entity;

public record ContextAwarePredicate(List<EntityPredicate> conditions) {
    public static ContextAwarePredicate create(EntityPredicate... conditions) {
        return new ContextAwarePredicate(List.of(conditions));
    }

    public boolean matches(Entity entity) { return conditions.stream().allMatch(p -> p.matches(entity)); }
}
