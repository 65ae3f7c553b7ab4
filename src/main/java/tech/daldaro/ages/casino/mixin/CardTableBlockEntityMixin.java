package tech.daldaro.ages.casino.mixin;

import dev.lucaargolo.charta.common.block.entity.CardTableBlockEntity;
import dev.lucaargolo.charta.common.game.api.game.Game;
import dev.lucaargolo.charta.common.game.api.game.GameType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tech.daldaro.ages.casino.CasinoBridge;

/**
 * Engine seams on charta's {@link CardTableBlockEntity}.
 * <ul>
 *   <li>{@code setGame} — a game was just installed; the casino bridge is told about it.</li>
 *   <li>{@code serverTick} — instead of ending the game when a player is missing, the
 *       casino bridge handles it.</li>
 * </ul>
 */
@Mixin(value = CardTableBlockEntity.class, remap = false)
public abstract class CardTableBlockEntityMixin {

    @Inject(method = "setGame", at = @At("TAIL"))
    private void ages$gameInstalled(GameType<?, ?> gameType, Game<?, ?> game, CallbackInfo ci) {
        // setGame may receive null, and a null game is not reported to the bridge.
        if (game != null) CasinoBridge.tableStarted((CardTableBlockEntity) (Object) this, game);
    }

    @Redirect(method = "serverTick",
            at = @At(value = "INVOKE", target = "Ldev/lucaargolo/charta/common/game/api/game/Game;endGame()V"))
    private static void ages$playerMissing(Game<?, ?> game, Level level, BlockPos pos,
                                           BlockState state, CardTableBlockEntity blockEntity) {
        // Replaces serverTick's endGame call when a player is missing. The game ends only if the
        // bridge ends it.
        CasinoBridge.playersMissing(blockEntity, game);
    }
}
