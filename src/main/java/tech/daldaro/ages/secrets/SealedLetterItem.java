/*
 * An item that carries a secret id in the SECRET component; of builds one for a given id. On the
 * client, use only reports success. On the server, a letter with an id reports the secret found
 * through Secrets.SERVER.found and is used up, while a blank one fails and stays in hand.
 */
package tech.daldaro.ages.secrets;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import tech.daldaro.ages.registry.AgesRegistries;

/** A letter sealed around a secret; using it marks the secret found. */
public class SealedLetterItem extends Item {

    public SealedLetterItem(Properties properties) {
        // Forced to 1 whatever the given properties say, so each letter is its own stack.
        super(properties.stacksTo(1));
    }

    public static ItemStack of(String secretId) {
        ItemStack stack = new ItemStack(AgesRegistries.SEALED_LETTER.get());
        stack.set(AgesRegistries.SECRET.get(), secretId);
        return stack;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        String id = stack.get(AgesRegistries.SECRET.get());
        // sidedSuccess reports success on the client and consume on the server. A server-side
        // player who is not a ServerPlayer therefore gets a consume result with nothing shrunk.
        if (level.isClientSide() || !(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        }
        if (id == null || id.isEmpty()) {
            // A blank letter is not consumed.
            sp.sendSystemMessage(Component.literal("The seal is blank.")
                    .withStyle(ChatFormatting.GRAY));
            return InteractionResultHolder.fail(stack);
        }
        Secrets.SERVER.found(sp.server, id, sp);
        // Shrinks after found has run. A letter stacks to 1, so the hand is left empty.
        stack.shrink(1);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
            List<Component> tooltip, TooltipFlag flag) {
        // The same line for every letter, so the tooltip never shows which secret a letter holds.
        tooltip.add(Component.translatable("ages.letter.tooltip")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}
