package tech.daldaro.ages.relic;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jetbrains.annotations.Nullable;

import tech.daldaro.ages.config.AgesConfig;
import tech.daldaro.ages.log.EventLog;
import tech.daldaro.ages.registry.AgesAttachments;
import tech.daldaro.ages.server.AgeTurn;
import tech.daldaro.ages.state.PlayerData;
import tech.daldaro.ages.warzone.Extraction;
import tech.daldaro.ages.warzone.Warzones;

/** The enforcement engine. One sweep, many tripwires: every rule asks whether an item is out of
 * place now and flips it. Items picked up inside a warzone also get an extraction stamp. */
@EventBusSubscriber(modid = "daldaro")
public final class RelicEvents {
    private RelicEvents() {}

    /** Player inventory indexes from 36 on: armour, then offhand. */
    private static final int ARMOR_START = 36;

    public static void init() {
        // Any age turn or preview change re-sweeps every online player, so items follow the new
        // rules without waiting for the interval.
        AgeTurn.addListener(new AgeTurn.Listener() {
            @Override
            public void afterReload(MinecraftServer server, int fromAge, int toAge) {
                sweepAll(server, "turn");
            }

            @Override
            public void previewsChanged(MinecraftServer server) {
                sweepAll(server, "preview");
            }
        });
    }

    /** With the creative bypass enabled, creative and spectator players are never swept. */
    public static boolean bypasses(ServerPlayer player) {
        // With the bypass disabled, creative and spectator players are swept like anyone else.
        return AgesConfig.CREATIVE_BYPASS.get() && (player.isCreative() || player.isSpectator());
    }

    // --- tripwires ------------------------------------------------------------------------

    /** An item is evaluated the instant it exists as an item entity. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    static void itemEntityJoins(EntityJoinLevelEvent event) {
        // Only server-side joins are evaluated; client-side item entities are left alone.
        if (event.getLevel().isClientSide()
                || !(event.getEntity() instanceof ItemEntity item)) return;
        MinecraftServer server = event.getLevel().getServer();
        if (server == null) return;
        // Null data evaluates the item without any player's grants, because an item entity belongs
        // to no one.
        Relics.Change c = Relics.evaluate(server, item.getItem(), null);
        if (c.changed()) {
            item.setItem(c.stack());
            log(server, "entity", c, null);
        }
    }

    /** A player picking up an item gets it evaluated against their own data. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    static void pickup(ItemEntityPickupEvent.Pre event) {
        if (!(event.getPlayer() instanceof ServerPlayer player) || bypasses(player)) return;
        ItemEntity item = event.getItemEntity();
        // The item is evaluated before stamping, so the stamp lands on the possibly rewritten
        // stack.
        Relics.Change c = Relics.evaluate(player.server, item.getItem(), AgesAttachments.get(player));
        if (c.changed()) {
            item.setItem(c.stack());
            log(player.server, "pickup", c, player);
        }
        // Inside a warzone the picked-up stack gets an extraction stamp with the pickup location.
        if (Warzones.inside(player)) {
            // This reads the item back from the entity so the stamp applies to the stack set just
            // above.
            item.setItem(Extraction.stamp(item.getItem(), player.level().dimension().location(), player.blockPosition()));
        }
    }

    /** The ambient sweep, every sweep_interval_ticks ticks. */
    @SubscribeEvent
    static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        int interval = AgesConfig.SWEEP_INTERVAL_TICKS.get();
        // The check uses each player's own tick count, so players are swept at different ticks;
        // with an interval of 20 each player is swept once a second. Bypass is checked inside
        // sweepPlayer.
        if (player.tickCount % interval != 0) return;
        sweepPlayer(player, "sweep");
    }

    /**
     * On opening a menu, relics in its slots that unwrap or refresh are rewritten in place, and
     * a merchant's offers are evaluated too.
     */
    @SubscribeEvent
    static void containerOpen(PlayerContainerEvent.Open event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || bypasses(player)) return;
        AbstractContainerMenu menu = event.getContainer();
        PlayerData data = AgesAttachments.get(player);
        for (Slot slot : menu.slots) {
            ItemStack stack = slot.getItem();
            // Only existing relics are touched here; a WRAPPED result is ignored, so opening a
            // menu never wraps loose items in it.
            if (!Relics.isRelic(stack)) continue;
            Relics.Change c = Relics.evaluate(player.server, stack, data);
            if (c.kind() == Relics.Kind.UNWRAPPED || c.kind() == Relics.Kind.REFRESHED) {
                // Writing through the slot updates whatever container backs it.
                slot.set(c.stack());
                log(player.server, "container", c, player);
            }
        }
        // Merchant offers carry their result internally, not in slots.
        if (menu instanceof MerchantMenu merchant) {
            wrapOffers(player, merchant.getOffers(), data);
        }
    }

    /** Players are swept on login, which catches up on changes made while they were offline. */
    @SubscribeEvent
    static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        sweepPlayer(player, "login");
    }

    // --- the sweep ------------------------------------------------------------------------

    public static void sweepAll(MinecraftServer server, String source) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) sweepPlayer(p, source);
    }

    /** Sweeps the inventory, ender chest and equipped Curios; returns how many stacks changed. */
    public static int sweepPlayer(ServerPlayer player, String source) {
        // Bypassing players report zero changes and their data is never read.
        if (bypasses(player)) return 0;
        PlayerData data = AgesAttachments.get(player);
        int changes = 0;
        // Changed stacks are written back into the same slot, except that an item wrapped in an
        // armour or offhand slot is taken out and handed back to the player instead.
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.isEmpty()) continue;
            Relics.Change c = Relics.evaluate(player.server, stack, data);
            if (!c.changed()) continue;
            changes++;
            // Each change is logged before it is written back.
            log(player.server, source, c, player);
            // Armour starts at 36 and the offhand follows, so this covers armour and offhand. Only
            // wrapping moves an item out of those slots; unwrapping or refreshing there is written
            // in place.
            if (i >= ARMOR_START && c.kind() == Relics.Kind.WRAPPED) {
                inv.setItem(i, ItemStack.EMPTY);
                give(player, c.stack());
            } else {
                inv.setItem(i, c.stack());
            }
        }
        // The ender chest has no equipment slots, so every change there is written in place.
        changes += sweepContainer(player, player.getEnderChestInventory(), data, source);
        // Equipped Curios: checked before touching CuriosSweep so its Curios classes are only
        // loaded when the mod is present.
        if (ModList.get().isLoaded("curios")) {
            // The lambda logs each change itself; CuriosSweep only counts changes and writes them
            // back.
            changes += CuriosSweep.sweep(player, stack -> {
                Relics.Change c = Relics.evaluate(player.server, stack, data);
                if (c.changed()) log(player.server, source, c, player);
                return c.changed() ? Optional.of(c.stack()) : Optional.<ItemStack>empty();
            });
        }
        return changes;
    }

    private static int sweepContainer(ServerPlayer player, Container container,
                                      PlayerData data, String source) {
        int changes = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (stack.isEmpty()) continue;
            Relics.Change c = Relics.evaluate(player.server, stack, data);
            if (!c.changed()) continue;
            container.setItem(i, c.stack());
            changes++;
            log(player.server, source, c, player);
        }
        return changes;
    }

    /** Never deletes a player's item: if their inventory is full, they drop it. */
    public static void give(ServerPlayer player, ItemStack stack) {
        // add places what fits, and whatever could not be placed is dropped at the player's feet.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    private static void wrapOffers(ServerPlayer player, MerchantOffers offers, PlayerData data) {
        for (int i = 0; i < offers.size(); i++) {
            MerchantOffer offer = offers.get(i);
            Relics.Change c = Relics.evaluate(player.server, offer.getResult(), data);
            if (!c.changed()) continue;
            // The offer is rebuilt with the evaluated result, copying uses, max uses, xp, price
            // multiplier and demand so the trade's progress is kept.
            offers.set(i, new MerchantOffer(
                    offer.getItemCostA(), offer.getItemCostB(), c.stack(),
                    offer.getUses(), offer.getMaxUses(), offer.getXp(),
                    offer.getPriceMultiplier(), offer.getDemand()));
            log(player.server, "trade", c, player);
        }
    }

    // --- logging --------------------------------------------------------------------------

    /** Logs a change as a relic_* event. */
    public static void log(MinecraftServer server, String source, Relics.Change c, @Nullable ServerPlayer player) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("source", source);
        // For WRAPPED the changed stack is the relic, so the item it wraps is recovered by
        // unwrapping; for other kinds the stack already is the item.
        var original = c.kind() == Relics.Kind.WRAPPED
                ? Relics.unwrap(c.stack()) : c.stack();
        var w = Relics.wrapped(c.stack());
        // Redacted relics don't log the item they wrap.
        data.put("item", Relics.idOf(w.isPresent() && !w.get().isRedacted()
                ? w.get().item().getItem() : original.getItem()).toString());
        data.put("count", c.stack().getCount());
        // The tier is logged only when the change has one.
        if (c.tier() != null) data.put("tier", c.tier().id());
        if (player != null) data.put("player", player.getGameProfile().getName());
        // The switch covers every Kind, so a new kind needs its own event name here.
        String type = switch (c.kind()) {
            case WRAPPED -> "relic_wrapped";
            case UNWRAPPED -> "relic_unwrapped";
            case REFRESHED -> "relic_refreshed";
            case NONE -> "relic_noop";
        };
        EventLog.event(server, type, data);
    }
}
