package tech.daldaro.ages.relic;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import tech.daldaro.ages.registry.AgesRegistries;
import tech.daldaro.ages.server.AgesServer;
import tech.daldaro.ages.state.PlayerData;
import tech.daldaro.ages.tiers.Gate;
import tech.daldaro.ages.tiers.Tier;
import tech.daldaro.ages.tiers.TierIndex;

/**
 * Wrap, unwrap, and re-evaluate. One pure core - {@link #evaluate} - decides everything; callers
 * only steer items through it.
 */
public final class Relics {

    private Relics() {}

    public enum Kind {
        NONE,
        WRAPPED,
        UNWRAPPED,
        REFRESHED
    }

    /** The new stack, what happened, and the tier that locks it ({@code null} when none applies). */
    public record Change(ItemStack stack, Kind kind, @Nullable Tier tier) {
        public boolean changed() {
            return kind != Kind.NONE;
        }

        public @Nullable Tier tier() {
            return tier;
        }
    }

    /**
     * The empty check comes first, so an empty stack is never a relic whatever its item.
     */
    public static boolean isRelic(ItemStack stack) {
        return !stack.isEmpty() && stack.is(AgesRegistries.UNKNOWN_RELIC.get());
    }

    /**
     * Empty for anything that isn't a relic, and for a relic that carries no Wrapped component.
     */
    public static Optional<Wrapped> wrapped(ItemStack stack) {
        if (!isRelic(stack)) return Optional.empty();
        return Optional.ofNullable(stack.get(AgesRegistries.WRAPPED.get()));
    }

    public static ResourceLocation idOf(Item item) {
        return BuiltInRegistries.ITEM.getKey(item);
    }

    /**
     * Seal {@code original} into a relic. The relic keeps the stack's count and stacks as far as
     * the original does, clamped to 1..99.
     */
    public static ItemStack wrap(ItemStack original, Tier tier, long now) {
        // An empty stack or an existing relic comes back unchanged, so wrapping never nests.
        if (original.isEmpty() || isRelic(original)) return original;
        ItemStack relic = new ItemStack(AgesRegistries.UNKNOWN_RELIC.get(), original.getCount());
        relic.set(AgesRegistries.WRAPPED.get(), Wrapped.of(original, tier.id(), tier.age(), now));
        // The relic stacks as far as the original does, clamped to 1..99: a 64-stack item gives
        // 64, an unstackable one gives 1.
        relic.set(DataComponents.MAX_STACK_SIZE, Math.max(1, Math.min(99, original.getMaxStackSize())));
        return relic;
    }

    /**
     * Give {@code relic} its true identity - count kept. A redacted relic has nothing to
     * give back and stays itself.
     */
    public static ItemStack unwrap(ItemStack relic) {
        Optional<Wrapped> w = wrapped(relic);
        if (w.isEmpty() || w.get().isRedacted()) return relic;
        // Copied so the returned stack does not share the stored one; the count comes from the
        // relic because only a single copy is sealed.
        ItemStack original = w.get().item().copy();
        original.setCount(relic.getCount());
        return original;
    }

    /** Items granted to the player, or {@code null} when there is no player. */
    public static @Nullable Predicate<Item> grantsOf(@Nullable PlayerData player) {
        // A null predicate means no grant check is possible, so evaluate never counts an item as
        // granted.
        if (player == null) return null;
        return item -> player.hasGrant(idOf(item));
    }

    /**
     * The whole decision. Everything below is a boolean over the tier window; nobody branches on a
     * specific item.
     */
    public static Change evaluate(ItemStack stack, TierIndex<Item> index, Gate.View view,
            @Nullable PlayerData player, long now) {
        if (stack.isEmpty()) return new Change(stack, Kind.NONE, null);
        Predicate<Item> granted = grantsOf(player);
        Optional<Wrapped> w = wrapped(stack);

        if (w.isPresent()) {
            Wrapped wrapped = w.get();
            // Redacted relics are left alone: never unwrapped, never re-tiered.
            if (wrapped.isRedacted()) return new Change(stack, Kind.NONE, null);
            Item original = wrapped.item().getItem();
            Optional<Tier> locking = Gate.lockingTier(index, view, original);
            // A granted item unwraps even while still locked; the change then reports the locking
            // tier, otherwise null.
            if (locking.isEmpty() || (granted != null && granted.test(original))) {
                // No longer locked, or the item was granted: snap back.
                return new Change(unwrap(stack), Kind.UNWRAPPED, locking.orElse(null));
            }
            Tier t = locking.get();
            // Tier id and age must both match to leave the relic as is; a change in either
            // re-tiers it.
            if (t.id().equals(wrapped.tier()) && t.age() == wrapped.age()) {
                return new Change(stack, Kind.NONE, t);
            }
            // Still sealed, just for a different tier. Re-wrap at the new stage; keep key + stamp.
            ItemStack refreshed = stack.copy();
            refreshed.set(AgesRegistries.WRAPPED.get(),
                    new Wrapped(wrapped.item(), t.id(), t.age(), wrapped.wrappedAt(), wrapped.key()));
            return new Change(refreshed, Kind.REFRESHED, t);
        }

        // A relic without a Wrapped component is left as it is rather than wrapped again.
        if (isRelic(stack)) return new Change(stack, Kind.NONE, null);
        Optional<Tier> locking = Gate.lockingTier(index, view, stack.getItem());
        // Unlocked or granted items stay as they are.
        if (locking.isEmpty() || (granted != null && granted.test(stack.getItem()))) {
            return new Change(stack, Kind.NONE, null);
        }
        return new Change(wrap(stack, locking.get(), now), Kind.WRAPPED, locking.get());
    }

    public static Change evaluate(MinecraftServer server, ItemStack stack, @Nullable PlayerData player) {
        // The wall-clock time in milliseconds becomes the wrappedAt stamp of a newly wrapped
        // relic.
        return evaluate(stack, AgesServer.index(), AgesServer.view(server), player, System.currentTimeMillis());
    }
}
