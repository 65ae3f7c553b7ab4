package tech.daldaro.ages.relic;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/** Sweep over equipped Curios stacks. This class is only touched behind a
 * {@code ModList.isLoaded} check, as its Curios imports can't link without the dependency. */
final class CuriosSweep {
    private CuriosSweep() {}

    /**
     * Apply {@code decide} to every equipped Curios stack. A {@link Optional#isEmpty()} result
     * means no change; a present result replaces the stack (relics are handed to the player
     * instead, since the equipment slot can't hold them).
     */
    static int sweep(ServerPlayer player, Function<ItemStack, Optional<ItemStack>> decide) {
        // Without a Curios inventory there is nothing to sweep, and the sweep counts as zero
        // changes.
        Optional<ICuriosItemHandler> handler = CuriosApi.getCuriosInventory(player);
        if (handler.isEmpty()) {
            return 0;
        }
        IItemHandlerModifiable curios = handler.get().getEquippedCurios();
        int changes = 0;
        for (int i = 0; i < curios.getSlots(); i++) {
            ItemStack stack = curios.getStackInSlot(i);
            if (stack.isEmpty()) continue;
            Optional<ItemStack> replacement = decide.apply(stack);
            if (replacement.isEmpty()) continue;
            changes++;
            // A relic replacement still counts as one change, the same as an in-place replacement.
            if (Relics.isRelic(replacement.get())) {
                // The slot is emptied before the relic is handed over, so the stack never sits in
                // both places.
                curios.setStackInSlot(i, ItemStack.EMPTY);
                // Goes through RelicEvents.give, so a full inventory drops the relic rather than
                // losing it.
                RelicEvents.give(player, replacement.get());
            } else {
                curios.setStackInSlot(i, replacement.get());
            }
        }
        return changes;
    }
}
