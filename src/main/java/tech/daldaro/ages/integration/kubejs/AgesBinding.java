package tech.daldaro.ages.integration.kubejs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import tech.daldaro.ages.client.ClientAgesState;
import tech.daldaro.ages.gates.RecipeStages;
import tech.daldaro.ages.registry.AgesAttachments;
import tech.daldaro.ages.server.AgesServer;
import tech.daldaro.ages.state.AgesState;
import tech.daldaro.ages.state.MarketSquare;
import tech.daldaro.ages.state.PlayerData;
import tech.daldaro.ages.tiers.AgeDef;
import tech.daldaro.ages.tiers.Gate;
import tech.daldaro.ages.tiers.Tier;
import tech.daldaro.ages.tiers.TierIndex;

/**
 * The read-only view of Ages state that KubeJS scripts get through the {@code Ages}
 * binding.
 *
 * <p>Two instances back that one script-facing surface. {@link #SERVER} reads the
 * server-side {@link AgesServer} state; {@link #CLIENT} reads the synced
 * {@link ClientAgesState}. {@link AgesKubeJSPlugin#registerBindings} picks the one
 * matching the script side, so the methods are the same either way.
 */
public final class AgesBinding {

    /**
     * Every accessor is a supplier read on each call, so scripts see the state as it is now, not
     * as it was when the class loaded.
     */
    private final Supplier<Gate.View> view;
    private final Supplier<TierIndex<Item>> index;
    private final Supplier<Collection<Tier>> tiers;
    private final Supplier<Map<Integer, String>> names;
    private final boolean server;

    /** Reads the live server state; age one while no server is running. */
    public static final AgesBinding SERVER = new AgesBinding(
            () -> current().map(AgesServer::view).orElse(Gate.View.AGE_ONE),
            AgesServer::index,
            () -> AgesServer.tables().tiers(),
            () -> {
                // Keeps ages in ascending order, MIN_AGE through MAX_AGE inclusive.
                Map<Integer, String> m = new LinkedHashMap<>();
                for (int n = AgesState.MIN_AGE; n <= AgesState.MAX_AGE; n++) {
                    m.put(n, AgesServer.tables().age(n).name());
                }
                return m;
            },
            true
    );

    /** Reads the synced client state. */
    public static final AgesBinding CLIENT = new AgesBinding(
            ClientAgesState::view,
            ClientAgesState::index,
            () -> ClientAgesState.snapshot().tiers(),
            () -> ClientAgesState.snapshot().ageNames(),
            false
    );

    private AgesBinding(
            Supplier<Gate.View> view,
            Supplier<TierIndex<Item>> index,
            Supplier<Collection<Tier>> tiers,
            Supplier<Map<Integer, String>> names,
            boolean server
    ) {
        this.view = view;
        this.index = index;
        this.tiers = tiers;
        this.names = names;
        this.server = server;
    }

    /** The running server, or empty if no server is up. */
    private static Optional<MinecraftServer> current() {
        return Optional.ofNullable(ServerLifecycleHooks.getCurrentServer());
    }

    // ------------------------------------------------------------------ age state

    /** The current age. */
    public int currentAge() {
        return view.get().currentAge();
    }

    /** The name of an age, or the fallback name if none is known. */
    public String ageName(int age) {
        // Any age missing from the map, including one outside MIN_AGE..MAX_AGE, gets AgeDef's
        // fallback name.
        return names.get().getOrDefault(age, AgeDef.fallback(age).name());
    }

    /** The title of an age, {@code "Age <roman numeral>: <name>"}. */
    public String ageTitle(int age) {
        // For age 3 this is "Age " + roman(3) + ": " + ageName(3).
        return "Age " + AgeDef.roman(age) + ": " + ageName(age);
    }

    /** The currently open previews. */
    public List<String> openPreviews() {
        // A copy, so a script changing the list cannot touch the view.
        return new ArrayList<>(view.get().openPreviews());
    }

    // ------------------------------------------------------------------ tiers and items

    private Optional<Tier> tier(String id) {
        // Linear scan by id. If two tiers share an id, the first one wins.
        for (Tier t : tiers.get()) {
            if (t.id().equals(id)) return Optional.of(t);
        }
        return Optional.empty();
    }

    /**
     * True when the tier is open. Unknown ids read as open.
     */
    public boolean isTierOpen(String tierId) {
        // An unknown tier id reads as open, matching isOpen for unresolvable items.
        return tier(tierId).map(t -> Gate.isTierOpen(t, view.get())).orElse(true);
    }

    /**
     * True when the item isn't locked. Items that can't be resolved read as open.
     */
    public boolean isOpen(Object item) {
        Optional<Item> i = resolve(item);
        // No grant check here. Unlike canHold, a player's grants don't count.
        return i.isEmpty() || !Gate.locked(index.get(), view.get(), i.get(), null);
    }

    /**
     * True when the player may hold the item: it isn't locked, or the player has a
     * grant for it.
     */
    public boolean canHold(Player player, Object item) {
        Optional<Item> i = resolve(item);
        if (i.isEmpty()) return true;
        PlayerData data = AgesAttachments.get(player);
        // Grants are looked up by the item's registry key.
        return !Gate.locked(index.get(), view.get(), i.get(),
                it -> data.hasGrant(BuiltInRegistries.ITEM.getKey(it)));
    }

    /**
     * The tier that locks the item, as a plain map, or null when it isn't locked.
     */
    public Map<String, Object> lockingTier(Object item) {
        // Null rather than an empty map, so scripts can test the result directly.
        return resolve(item)
                .flatMap(i -> Gate.lockingTier(index.get(), view.get(), i))
                .map(this::describe)
                .orElse(null);
    }

    /**
     * True when the player may craft the given recipe: no closed tier owns it, on the
     * server its output isn't locked, and the player has every stage it requires.
     *
     * @param recipeId a recipe id; an unparsable id reads as not craftable
     */
    public boolean canCraft(Player player, String recipeId) {
        // tryParse returns null for a malformed id, and that reads as not craftable.
        ResourceLocation rid = ResourceLocation.tryParse(recipeId);
        if (rid == null) return false;
        Gate.View v = view.get();
        TierIndex<Item> idx = index.get();

        // A recipe some tier owns is out until that tier opens.
        for (Tier t : tiers.get()) {
            // Must stay in step with the same loop in canCraftServer.
            if (!Gate.isTierOpen(t, v) && t.recipes().contains(rid)) {
                return false;
            }
        }

        // Server side only: look up the recipe's output.
        if (server && player instanceof ServerPlayer sp) {
            // A locked crafted output stops the craft.
            Optional<RecipeHolder<?>> holder = sp.server.getRecipeManager().byKey(rid);
            // Only a server player reaches this lookup. Client scripts skip the output check, so
            // they can get true where the server says false.
            if (holder.isPresent()) {
                ItemStack out = holder.get().value().getResultItem(sp.server.registryAccess());
                // An empty result item skips the output check.
                if (!out.isEmpty() && Gate.locked(idx, v, out.getItem(), null)) {
                    return false;
                }
            }
        }

        // The stage gates.
        for (String stage : RecipeStages.SERVER.stagesFor(rid)) {
            // Gated recipes read as uncraftable while KubeJS is absent, because KubeStages.has is
            // then always false.
            if (!KubeStages.has(player, stage)) return false;
        }
        return true;
    }

    /** Only the tier check: false when a closed tier owns the recipe or the id is unparsable. */
    public boolean canCraftServer(String recipeId) {
        // The same tier test as the first step of canCraft, with no output or stage checks.
        ResourceLocation rid = ResourceLocation.tryParse(recipeId);
        if (rid == null) return false;
        Gate.View v = view.get();
        for (Tier t : tiers.get()) {
            if (!Gate.isTierOpen(t, v) && t.recipes().contains(rid)) return false;
        }
        return true;
    }

    /**
     * The stages this recipe requires, or an empty list for an ungated recipe or an
     * unparsable id.
     */
    public List<String> recipeStages(String recipeId) {
        ResourceLocation rid = ResourceLocation.tryParse(recipeId);
        // Returns a fresh list, so scripts may change it.
        return rid == null ? List.of() : new ArrayList<>(RecipeStages.SERVER.stagesFor(rid));
    }

    // ------------------------------------------------------------------ market and capstones

    /** The market square, as a map, or null when there isn't one or no server runs. */
    public Map<String, Object> market() {
        // Null both when no server is running and when the state holds no market.
        return current().flatMap(s -> AgesServer.state(s).market)
                .map(MarketSquare::describe).orElse(null);
    }

    /** True when the player stands in the market square. */
    public boolean inMarket(Player player) {
        return current().flatMap(s -> AgesServer.state(s).market)
                .map(m -> m.contains(player.level().dimension().location(), player.blockPosition()))
                .orElse(false);
    }

    /** True when the player is credited with the capstone of the given age. */
    public boolean hasCapstone(Player player, int age) {
        // Always false on a client with no integrated server, because there is no server state to
        // read.
        return current().map(s -> AgesServer.state(s).credited(age).contains(player.getUUID()))
                .orElse(false);
    }

    // ------------------------------------------------------------------ tier listings

    /**
     * Every tier, as plain maps, {@code {id, age, mod, name, lane, items, item_list,
     * recipes, preview, hint, open}}.
     */
    public List<Map<String, Object>> tiers() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Tier t : tiers.get()) out.add(describe(t));
        return out;
    }

    /** The tiers that aren't open yet, as plain maps. */
    public List<Map<String, Object>> lockedTiers() {
        List<Map<String, Object>> out = new ArrayList<>();
        Gate.View v = view.get();
        for (Tier t : tiers.get()) {
            if (!Gate.isTierOpen(t, v)) out.add(describe(t));
        }
        return out;
    }

    /**
     * The item tags of closed tiers, prefixed with {@code #}. Tiers that use an inline
     * item list are left out.
     */
    public List<String> lockedItemTags() {
        List<String> out = new ArrayList<>();
        Gate.View v = view.get();
        for (Tier t : tiers.get()) {
            if (!Gate.isTierOpen(t, v) && !t.usesInlineList()) {
                out.add("#" + t.items());
            }
        }
        return out;
    }

    /**
     * "items" always gets the # prefix, even for tiers that use an inline list. "open" is judged
     * against the view at call time.
     */
    private Map<String, Object> describe(Tier t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", t.id());
        m.put("age", t.age());
        m.put("mod", t.mod());
        m.put("name", t.name());
        m.put("lane", t.lane());
        m.put("items", "#" + t.items());
        m.put("item_list", t.itemList().stream().map(ResourceLocation::toString).toList());
        m.put("recipes", t.recipes().stream().map(ResourceLocation::toString).toList());
        m.put("preview", t.preview());
        m.put("hint", t.hint());
        m.put("open", Gate.isTierOpen(t, view.get()));
        return m;
    }

    // ------------------------------------------------------------------ helpers

    private static Optional<Item> resolve(Object o) {
        // An empty stack reads as unresolved, so isOpen and canHold return true for it.
        if (o instanceof ItemStack s) return s.isEmpty() ? Optional.empty() : Optional.of(s.getItem());
        if (o instanceof Item i) return Optional.of(i);
        // Anything else goes through toString: a string such as "minecraft:stone" resolves through
        // the item registry. Unknown or malformed ids come back empty.
        if (o == null) return Optional.empty();
        ResourceLocation id = ResourceLocation.tryParse(o.toString());
        return id == null ? Optional.empty()
                : BuiltInRegistries.ITEM.getOptional(id);
    }
}
