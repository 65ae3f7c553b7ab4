// Stand-in for JEI's VanillaTypes (the item stack ingredient type).
package mezz.jei.api.constants;

import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public final class VanillaTypes {
    public static final IIngredientType<ItemStack> ITEM_STACK = new IIngredientType<>() {
        @Override public Object getUid(ItemStack stack) { return BuiltInRegistries.ITEM.getKey(stack.getItem()); }
        @Override public String describe(ItemStack stack) { return String.valueOf(getUid(stack)); }
    };
}
