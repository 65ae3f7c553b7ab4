/*
 * Item used as the relic wrapper: it fails on use in the air and on blocks, gives no burn time,
 * can't be enchanted and stacks to 64. Its tooltip reads the wrapped data through Relics.wrapped
 * and compares the wrapped age with the client's current age, naming the age and tier hint when it
 * is near and only the tier's lane when it is further off.
 */
package tech.daldaro.ages.relic;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import tech.daldaro.ages.client.ClientAgesState;
import tech.daldaro.ages.tiers.AgeDef;
import tech.daldaro.ages.tiers.Tier;

/** The held form of the promise: cannot be used, burned as fuel or enchanted, only carried. */
public class RelicItem extends Item {
    public RelicItem(Properties properties) {
        // Forces a stack size of 64 whatever the passed properties set.
        super(properties.stacksTo(64));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Fails with the held stack unchanged, so right-click in the air does nothing.
        return InteractionResultHolder.fail(player.getItemInHand(hand));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.FAIL;
    }

    // Not furnace fuel.
    @Override
    public int getBurnTime(ItemStack stack, @Nullable RecipeType<?> recipeType) {
        return 0;
    }

    // Not enchantable.
    @Override
    public boolean isEnchantable(ItemStack stack) {
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        Optional<Wrapped> w = Relics.wrapped(stack);
        // A relic with no wrapped data gets only the empty line, not the keep line.
        if (w.isEmpty()) {
            tooltip.add(Component.translatable("ages.relic.empty")
                    .withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        Wrapped wrapped = w.get();
        int current = ClientAgesState.currentAge();
        Optional<Tier> tier = ClientAgesState.index().tier(wrapped.tier());
        // With current age 2, a relic for age 3 or any earlier age takes this branch, while age 4
        // falls to the far branch.
        if (wrapped.age() <= current + 1) {
            // At most one age ahead: name the age and show the tier's hint.
            String title = "Age " + AgeDef.roman(wrapped.age()) + ": " + ClientAgesState.ageName(wrapped.age());
            tooltip.add(Component.translatable("ages.relic.next_age", title)
                    .withStyle(ChatFormatting.GOLD));
            // The hint appears only when the client index knows the tier and its hint is not
            // empty.
            tier.map(Tier::hint).filter(h -> !h.isEmpty())
                    .ifPresent(h -> tooltip.add(Component.literal(h)
                            .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC)));
        } else {
            tooltip.add(Component.translatable("ages.relic.far_age")
                    .withStyle(ChatFormatting.DARK_PURPLE));
            // An unknown tier falls back to the "none" lane key.
            String lane = tier.map(Tier::lane).orElse("none");
            tooltip.add(Component.translatable("ages.relic.lane." + lane)
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
        tooltip.add(Component.translatable("ages.relic.keep").withStyle(ChatFormatting.DARK_GRAY));
        // Only advanced tooltips show the wrapped item id, and redacted relics hide it there too.
        if (flag.isAdvanced() && !wrapped.isRedacted()) {
            tooltip.add(Component.literal("wraps " + Relics.idOf(wrapped.item().getItem()))
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
