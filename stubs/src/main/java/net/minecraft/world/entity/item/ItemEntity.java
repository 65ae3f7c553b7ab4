// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity (plain, for running the mod without the game).
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** A stack lying in the world. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    @Nullable private UUID thrower;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { this.item = stack; }
    public void setThrower(Entity entity) { this.thrower = entity.getUUID(); }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public boolean hasPickUpDelay() { return pickupDelay > 0; }

    /**
     * Only counts down the pickup delay and removes an empty stack, whereas Minecraft's item
     * entity also moves, merges with nearby stacks and despawns with age.
     */
    @Override public void tick() {
        if (pickupDelay > 0) pickupDelay--;
        if (item.isEmpty()) discard();
    }

    @Override public net.minecraft.network.chat.Component getName() {
        return hasCustomName() ? super.getName() : item.getHoverName();
    }
}
