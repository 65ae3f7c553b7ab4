package tech.daldaro.ages.casino.mixin;

import dev.lucaargolo.charta.common.game.api.game.GameOption;

import java.util.function.Consumer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Lets BuyInOptionClient replace an option's consumer so its slider position stays
 * in sync with the option value.
 */
@Mixin(value = GameOption.class, remap = false)
public interface GameOptionAccessor {
    /**
     * Sets the target's "consumer" field, so the previous consumer is dropped unless the new one
     * forwards to it.
     */
    @Accessor("consumer")
    void ages$setConsumer(Consumer<Integer> consumer);
}
