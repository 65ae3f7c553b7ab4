// Stand-in for Charta's SeatEntity (the invisible mount a sitter rides; gone once empty).
package dev.lucaargolo.charta.common.entity;

import net.minecraft.world.entity.*;
import net.minecraft.world.level.Level;

public class SeatEntity extends Entity {
    public SeatEntity(EntityType<?> type, Level level) { super(type, level); }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && getPassengers().isEmpty()) discard();
    }
}
