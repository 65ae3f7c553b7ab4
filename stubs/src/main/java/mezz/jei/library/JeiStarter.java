// Stand-in for JEI's client start-up: loads the plugins, keeps info pages and the visible ingredients.
package mezz.jei.library;

import host.Out;
import java.util.*;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.*;

public final class JeiStarter implements IRecipeRegistration, IIngredientManager, IJeiRuntime {
    private static JeiStarter current;
    private final List<IModPlugin> plugins;
    private final Set<Object> visible = new HashSet<>();
    public final Map<String, List<String>> infoPages = new LinkedHashMap<>();
    private JeiStarter(List<IModPlugin> plugins) { this.plugins = List.copyOf(plugins); }

    public static JeiStarter start(List<IModPlugin> plugins) {
        stop();
        JeiStarter jei = new JeiStarter(plugins);
        List<ItemStack> items = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) items.add(new ItemStack(item));
        items.removeIf(ItemStack::isEmpty);
        jei.change(VanillaTypes.ITEM_STACK, items, true);
        for (IModPlugin p : jei.plugins) p.registerRecipes(jei);
        current = jei;
        for (IModPlugin p : jei.plugins) p.onRuntimeAvailable(jei);
        return jei;
    }

    public static void stop() {
        if (current != null) for (IModPlugin p : current.plugins) p.onRuntimeUnavailable();
        current = null;
    }

    @Override
    public <T> void addIngredientInfo(T ingredient, IIngredientType<T> type, Component... lines) {
        List<String> page = infoPages.computeIfAbsent(type.describe(ingredient), k -> new ArrayList<>());
        for (Component c : lines) page.add(c.getString());
    }

    @Override public IIngredientManager getIngredientManager() { return this; }

    @Override public <V> void addIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients) { report("shown", change(type, ingredients, true)); }
    @Override public <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients) { report("hidden", change(type, ingredients, false)); }

    private static void report(String verb, List<String> names) {
        if (!names.isEmpty()) Out.line("[jei] " + verb + " " + names.size() + ": " + String.join(", ", names));
    }

    private <V> List<String> change(IIngredientType<V> type, Collection<V> ingredients, boolean add) {
        List<String> names = new ArrayList<>();
        for (V v : ingredients) if (add ? visible.add(type.getUid(v)) : visible.remove(type.getUid(v))) names.add(type.describe(v));
        return names;
    }
}
