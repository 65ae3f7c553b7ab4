// Stand-in for Charta's LivingEntityMixed (added to LivingEntity by Charta's mixin: its card player).
package dev.lucaargolo.charta.mixed;

import dev.lucaargolo.charta.common.game.api.CardPlayer;

public interface LivingEntityMixed {
    CardPlayer charta_getCardPlayer();
}
