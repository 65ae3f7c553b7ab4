// Stand-in for Curios' CuriosApi (an entity's curios inventory, kept in an attachment on the entity).
package top.theillusivec4.curios.api;

import java.util.*;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.Curios;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return entity == null || entity.isRemoved() ? Optional.empty() : Optional.of(new Inventory(entity));
    }

    private record Inventory(LivingEntity wearer) implements ICuriosItemHandler, IItemHandlerModifiable {
        @Override public IItemHandlerModifiable getEquippedCurios() { return this; }
        /**
         * Fixed at ten here; real Curios sizes the inventory from its configured slot types.
         */
        @Override public int getSlots() { return Curios.SLOTS; }

        private List<ItemStack> stacks() {
            List<ItemStack> out = new ArrayList<>(wearer.getData(Curios.INVENTORY));
            while (out.size() < getSlots()) out.add(ItemStack.EMPTY);
            return out;
        }

        @Override public ItemStack getStackInSlot(int slot) { return stacks().get(slot); }

        @Override public void setStackInSlot(int slot, ItemStack stack) {
            List<ItemStack> s = stacks();
            s.set(slot, stack);
            wearer.setData(Curios.INVENTORY, List.copyOf(s));
        }
    }
}
