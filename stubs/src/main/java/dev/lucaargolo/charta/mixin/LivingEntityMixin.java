// Stand-in for Charta's mixin giving each LivingEntity one CardPlayer (config: charta.mixins.json).
package dev.lucaargolo.charta.mixin;

import dev.lucaargolo.charta.common.game.api.CardPlayer;
import dev.lucaargolo.charta.mixed.LivingEntityMixed;
import net.minecraft.world.entity.LivingEntity;
import org.spongepowered.asm.mixin.*;

@Mixin(value = LivingEntity.class, remap = false)
public abstract class LivingEntityMixin implements LivingEntityMixed {
    @Unique private CardPlayer charta$cardPlayer;

    @Override
    public CardPlayer charta_getCardPlayer() {
        if (charta$cardPlayer == null) charta$cardPlayer = new CardPlayer((LivingEntity) (Object) this);
        return charta$cardPlayer;
    }
}
