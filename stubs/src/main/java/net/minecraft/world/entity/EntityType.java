// Stand-in for Minecraft's net.minecraft.world.entity.EntityType (plain, for running the mod without the game).
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** A kind of entity: how to make one, its size, and (for mobs) its base health and attack. */
public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    // The types the dev tables' capstones and bosses name, plus the player, items and the registry default (pig).
    public static final EntityType<Player> PLAYER = register("player", new Builder<Player>((t, l) -> null).sized(0.6F, 1.8F));
    public static final EntityType<ItemEntity> ITEM = register("item", new Builder<ItemEntity>(ItemEntity::new).sized(0.25F, 0.25F));
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", new Builder<EnderDragon>(EnderDragon::new).sized(16.0F, 8.0F).health(200).attack(10));
    /**
     * Each of these kinds is a plain Mob in this stub, whereas Minecraft gives each its own entity
     * class and behaviour.
     */
    public static final EntityType<Mob> WITHER = mob("wither", 300, 2, 0.9F, 3.5F);
    public static final EntityType<Mob> WARDEN = mob("warden", 500, 30, 0.9F, 2.9F);
    public static final EntityType<Mob> ELDER_GUARDIAN = mob("elder_guardian", 80, 8, 2.0F, 2.0F);
    public static final EntityType<Mob> PIG = mob("pig", 10, 0, 0.9F, 0.9F);
    public static final EntityType<Mob> ZOMBIE = mob("zombie", 20, 3, 0.6F, 1.95F);

    private final EntityFactory<T> factory;
    private final float width, height;
    /**
     * Minecraft's entity types carry no health or attack; those come from attribute sets
     * registered per type, which this stub folds into the type.
     */
    private final double baseHealth, baseAttack;

    private EntityType(EntityFactory<T> factory, float width, float height, double baseHealth, double baseAttack) {
        this.factory = factory; this.width = width; this.height = height; this.baseHealth = baseHealth; this.baseAttack = baseAttack;
    }

    private static <T extends Entity> EntityType<T> register(String path, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(path), builder.build(path));
    }

    private static EntityType<Mob> mob(String path, double health, double attack, float w, float h) {
        return register(path, new Builder<Mob>(Mob::new).sized(w, h).health(health).attack(attack));
    }

    public static ResourceLocation getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }

    public Holder<EntityType<?>> builtInRegistryHolder() { return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this); }
    public boolean is(TagKey<EntityType<?>> tag) { return builtInRegistryHolder().is(tag); }

    /** A new entity of this type in the level, not yet added to it; null for types that cannot be made so (players). */
    @Nullable public T create(Level level) { return factory.create(this, level); }

    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public double getBaseHealth() { return baseHealth; }
    public double getBaseAttack() { return baseAttack; }

    public Component getDescription() {
        ResourceLocation id = getKey(this);
        return Component.translatable(id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath().replace('/', '.'));
    }

    @Override public String toString() { return String.valueOf(getKey(this)); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F, height = 1.8F;
        private double health = 20, attack = 0;

        private Builder(EntityFactory<T> factory) { this.factory = factory; }

        /**
         * The category is dropped here, whereas Minecraft's builder keeps it on the built type.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory); }

        public Builder<T> sized(float width, float height) { this.width = width; this.height = height; return this; }
        public Builder<T> health(double health) { this.health = health; return this; }
        public Builder<T> attack(double attack) { this.attack = attack; return this; }

        public EntityType<T> build(String id) { return new EntityType<>(factory, width, height, health, attack); }
    }
}
