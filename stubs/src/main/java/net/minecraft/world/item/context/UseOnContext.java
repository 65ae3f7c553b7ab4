// Stand-in for Minecraft's net.minecraft.world.item.context.UseOnContext (plain, for running the mod without the game).
package net.minecraft.world.item.context;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

/** A player using the item in a hand on a block. */
public record UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) {
}
