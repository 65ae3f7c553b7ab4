// Stand-in for Minecraft's net.minecraft.advancements.critereon.EntityPredicate (plain, for running the mod without the game).
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** A condition on an entity's "type": an entity id ("minecraft:player") or a tag ("#minecraft:raiders"). */
public record EntityPredicate(Optional<String> type) {
    /**
     * Decodes only "type", so Minecraft's other predicate fields are dropped.
     */
    public static final Codec<EntityPredicate> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("type").forGetter(EntityPredicate::type)
    ).apply(i, EntityPredicate::new));
    /**
     * Minecraft's codec also accepts a list of loot conditions, while this one takes only one
     * predicate object.
     */
    public static final Codec<ContextAwarePredicate> ADVANCEMENT_CODEC =
            CODEC.xmap(ContextAwarePredicate::create, c -> c.conditions().isEmpty() ? new EntityPredicate(Optional.empty()) : c.conditions().get(0));

    public boolean matches(Entity entity) {
        if (type.isEmpty()) return true;
        String t = type.get();
        if (t.startsWith("#")) {
            ResourceLocation tag = ResourceLocation.tryParse(t.substring(1));
            return tag != null && entity.getType().builtInRegistryHolder().is(TagKey.create(Registries.ENTITY_TYPE, tag));
        }
        ResourceLocation id = ResourceLocation.tryParse(t);
        return id != null && id.equals(EntityType.getKey(entity.getType()));
    }
}
