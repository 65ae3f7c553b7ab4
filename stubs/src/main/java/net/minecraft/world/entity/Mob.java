// Stand-in for Minecraft's net.minecraft.world.entity.Mob (plain, for running the mod without the game).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A living entity of the world's own (no AI in the plain world). */
public class Mob extends LivingEntity {
    public Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }
}
