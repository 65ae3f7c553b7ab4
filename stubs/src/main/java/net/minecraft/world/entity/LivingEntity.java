// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (plain, for running the mod without the game).
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** An entity with health and attributes. Damage lowers health; at zero it dies. */
public abstract class LivingEntity extends Entity {
    /**
     * Where NeoForge hooks into damage and death. The host sets this to fire its events:
     * {@code incomingDamage} may change the amount (0 or less cancels), {@code damaged} runs after
     * health dropped, {@code death} returns false to cancel a death.
     */
    public interface Hooks {
        default float incomingDamage(LivingEntity entity, DamageSource source, float amount) { return amount; }
        default void damaged(LivingEntity entity, DamageSource source, float amount) {}
        default boolean death(LivingEntity entity, DamageSource source) { return true; }
    }

    public static Hooks hooks = new Hooks() {};

    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private float health;
    protected boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attribute(Attributes.MAX_HEALTH).setBaseValue(type.getBaseHealth());
        attribute(Attributes.ATTACK_DAMAGE).setBaseValue(type.getBaseAttack());
        this.health = getMaxHealth();
    }

    private AttributeInstance attribute(Holder<Attribute> a) {
        return attributes.computeIfAbsent(a, h -> new AttributeInstance(h, i -> setHealth(health)));
    }

    @Nullable public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute); }

    public float getHealth() { return health; }
    public void setHealth(float value) { health = Math.max(0.0F, Math.min(getMaxHealth(), value)); }
    public float getMaxHealth() { return (float) getAttribute(Attributes.MAX_HEALTH).getValue(); }
    @Override public boolean isAlive() { return !isRemoved() && health > 0.0F; }

    /**
     * No armour, shield or hurt cooldown here, so each call takes the full amount, unlike
     * Minecraft.
     */
    @Override public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide() || health <= 0.0F) return false;
        amount = hooks.incomingDamage(this, source, amount);
        if (amount <= 0) return false;
        setHealth(health - amount);
        hooks.damaged(this, source, amount);
        if (health <= 0.0F) die(source);
        return true;
    }

    /** Dies unless the death is cancelled; a dead mob is removed, a dead player waits for respawn. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (!hooks.death(this, source)) {
            if (health <= 0.0F) setHealth(1.0F);
            return;
        }
        dead = true;
        if (source.getEntity() instanceof Player killer) killer.awardStat(Stats.ENTITY_KILLED.get(getType()), 1);
        dropAllDeathLoot(source);
        tickDeath();
    }

    protected void dropAllDeathLoot(DamageSource source) {}

    /**
     * Removes at once; Minecraft first waits 20 ticks of the death animation.
     */
    protected void tickDeath() { remove(RemovalReason.KILLED); }

    @Override public void kill() { hurt(level().damageSources().genericKill(), Float.MAX_VALUE); }

    /**
     * Always empty here; Minecraft returns the held equipment.
     */
    public ItemStack getItemInHand(InteractionHand hand) { return ItemStack.EMPTY; }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
}
