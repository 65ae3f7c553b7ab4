/*
 * Gives an item one gray tooltip line whose translation key comes from the item's registry id, so
 * each item needs only a matching lang entry and no tooltip code of its own.
 */
package tech.daldaro.ages.registry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** An item whose tooltip carries one description line, {@code item.<ns>.<name>.desc}. */
public class DescribedItem extends Item {

    public DescribedItem(Properties properties) {
        super(properties);
    }

    /** The description's lang key. */
    public String descriptionKey() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        // The key is item.<namespace>.<path>.desc, read from the item registry on each call; an
        // item registered as ages:coin gives item.ages.coin.desc.
        return "item." + id.getNamespace() + "." + id.getPath() + ".desc";
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(descriptionKey()).withStyle(ChatFormatting.GRAY));
    }
}
