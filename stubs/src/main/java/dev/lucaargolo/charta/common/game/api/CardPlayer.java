// Stand-in for Charta's CardPlayer (a seat's player; the game waits on its next play).
package dev.lucaargolo.charta.common.game.api;

import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class CardPlayer {
    private final LivingEntity entity;
    private Consumer<GamePlay> waiting;
    public CardPlayer(LivingEntity entity) { this.entity = entity; }
    public LivingEntity getEntity() { return entity; }
    public Component getName() { return entity.getName(); }
    public void afterPlay(Consumer<GamePlay> then) { this.waiting = then; }
    public void resetPlay() { this.waiting = null; }

    public void play(GamePlay play) {
        Consumer<GamePlay> then = waiting;
        waiting = null;
        if (then != null) then.accept(play);
    }
}
