package tech.daldaro.ages.integration.jei;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import tech.daldaro.ages.Ages;
import tech.daldaro.ages.client.ClientAgesState;
import tech.daldaro.ages.registry.AgesRegistries;
import tech.daldaro.ages.tiers.Gate;
import tech.daldaro.ages.tiers.Tier;
import tech.daldaro.ages.tiers.TierIndex;

/**
 * JEI integration: hides the items of locked tiers from JEI's ingredient list and
 * adds info pages for the unknown relic and the cave mark.
 *
 * <p>Both {@code onRuntimeAvailable} and the {@link ClientAgesState} listener call
 * {@link #sync()}, which compares the items locked now against the items hidden on
 * the last pass and only hides or shows the difference.
 */
@JeiPlugin
public class AgesJeiPlugin implements IModPlugin {
    private static final ResourceLocation UID = Ages.id("jei");
    @Nullable
    private static IJeiRuntime runtime;
    /** Which items this plugin last pushed as "hidden" (so re-sync only toggles diffs). */
    private static final Set<Item> hidden = new HashSet<>();

    /**
     * Runs once per plugin instance. sync() reads only static state, so calls made before JEI has
     * a runtime return at once.
     */
    public AgesJeiPlugin() {
        // Re-sync whenever the client state changes.
        ClientAgesState.addListener(AgesJeiPlugin::sync);
    }

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        registration.addIngredientInfo(new ItemStack(AgesRegistries.UNKNOWN_RELIC.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("ages.jei.relic_info"));
        registration.addIngredientInfo(new ItemStack(AgesRegistries.CAVE_MARK.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("ages.jei.cave_mark_info"));
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        AgesJeiPlugin.runtime = jeiRuntime;
        // A new runtime starts with its full ingredient list. Leftover entries here would make the
        // diff skip items that need hiding again.
        hidden.clear();
        sync();
    }

    @Override
    public void onRuntimeUnavailable() {
        AgesJeiPlugin.runtime = null;
        // Starts the next runtime from an empty record, matching the clear in onRuntimeAvailable.
        hidden.clear();
    }

    /**
     * Reconcile JEI with the current client state: hide items whose tier isn't open
     * and show again items that were hidden but are no longer locked. Does nothing
     * while no JEI runtime is available.
     */
    public static void sync() {
        // Read the static field once, so a concurrent onRuntimeUnavailable can't null it between
        // the check and the JEI calls.
        IJeiRuntime rt = runtime;
        if (rt == null) return;
        TierIndex<Item> index = ClientAgesState.index();
        Gate.View view = ClientAgesState.view();
        // Items missing from the index never count as locked, so they are never hidden.
        Set<Item> locked = new HashSet<>();
        for (var e : index.byItem().entrySet()) {
            Tier t = e.getValue();
            if (!Gate.isTierOpen(t, view)) {
                locked.add(e.getKey());
            }
        }
        // toHide is locked minus hidden and toShow is hidden minus locked, so the two lists never
        // overlap. Example: locked {A,B} and hidden {B,C} hide A, show C and leave hidden {A,B}.
        List<ItemStack> toHide = new ArrayList<>();
        List<ItemStack> toShow = new ArrayList<>();
        for (Item i : locked) {
            if (!hidden.contains(i)) {
                // Newly locked: hide it.
                toHide.add(new ItemStack(i));
            }
        }
        // Hidden before but no longer locked: show it again.
        for (Item i : hidden) {
            if (!locked.contains(i)) {
                toShow.add(new ItemStack(i));
            }
        }
        // A JEI failure is logged and not rethrown, so a client-state listener never sees the
        // exception.
        try {
            if (!toShow.isEmpty()) {
                rt.getIngredientManager().addIngredientsAtRuntime(VanillaTypes.ITEM_STACK, toShow);
            }
            if (!toHide.isEmpty()) {
                rt.getIngredientManager().removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, toHide);
            }
        } catch (RuntimeException e) {
            Ages.LOG.warn("[jei] runtime update failed: {}", e.toString());
        }
        // The record becomes the locked set even when the calls above threw. The next sync diffs
        // against this set.
        hidden.clear();
        hidden.addAll(locked);
        // Logs only when something changed, so repeated syncs with no change stay silent.
        if (!toHide.isEmpty() || !toShow.isEmpty()) {
            Ages.LOG.info("[jei] hid {} items, showed {} items ({} hidden now)",
                    toHide.size(), toShow.size(), hidden.size());
        }
    }
}
