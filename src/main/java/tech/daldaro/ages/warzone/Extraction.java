/*
 * Tracks each player's run below the bedrock as an immutable ExtractionSession kept in the
 * player's attachment data, and settles it. Every TICK_EVERY ticks, the player tick handler starts
 * a session when the player is inside a warzone. It then advances the active-time clock, records
 * the deepest band and any new chunk, and stores the new session. When the player leaves, the run
 * is settled through cashOut, or dropped unpaid if a relic bypass is what put the player outside.
 * Kills and ore breaks add one point to an existing run, and the player's own death goes to died,
 * which clears the run without paying. The payout, HUD and summary all recompute marks through
 * capFor, so they agree.
 */
package tech.daldaro.ages.warzone;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import tech.daldaro.ages.Ages;
import tech.daldaro.ages.config.AgesConfig;
import tech.daldaro.ages.herald.Herald;
import tech.daldaro.ages.integration.kubejs.KubeBridge;
import tech.daldaro.ages.log.EventLog;
import tech.daldaro.ages.registry.AgesAttachments;
import tech.daldaro.ages.registry.AgesRegistries;
import tech.daldaro.ages.relic.RelicEvents;
import tech.daldaro.ages.server.AgesServer;
import tech.daldaro.ages.state.PlayerData;

/**
 * Extraction: runs below the bedrock. Points come from kills and ore broken
 * inside a warzone and from each new chunk visited; they are multiplied by
 * active time and the deepest band reached, paid out as Cave Marks when the
 * player climbs out, and lost when the player dies below.
 *
 * <p>A player whose relic bypasses the warzone has no run: while it applies
 * nothing ticks or pays, and a run that was already going is dropped unpaid.
 */
@EventBusSubscriber(modid = "daldaro")
public final class Extraction {
    private Extraction() {}

    /** Ores that earn a point when broken inside a warzone. */
    public static final TagKey<Block> WARZONE_ORES = TagKey.create(
            Registries.BLOCK, Ages.id("warzone_ores"));

    /**
     * The tick handler does work only on ticks that are a multiple of this, so at the normal 20
     * ticks per second a run advances about once a second.
     */
    private static final int TICK_EVERY = 20;
    /**
     * Since this is a multiple of TICK_EVERY, every fifth working pass of the tick handler also
     * sends a HUD packet.
     */
    private static final int HUD_EVERY = 100;

    /**
     * The cap doubles with each age after the first: the age-1 setting is shifted left by age
     * minus 1. A base of 64 gives 64, 128 and 256 for ages 1 to 3, and ages below 1 get the base
     * unchanged.
     */
    public static long capFor(int age) {
        return (long) AgesConfig.EXTRACTION_CAP_AGE1.get() << Math.max(0, age - 1);
    }

    /**
     * Converts the configured idle minutes to milliseconds. The long literal keeps the product in
     * long arithmetic, so 3 minutes gives 180,000.
     */
    public static long idleMillis() {
        return AgesConfig.EXTRACTION_IDLE_MINUTES.get() * 60_000L;
    }

    public static Optional<ExtractionSession> session(ServerPlayer player) {
        return AgesAttachments.get(player).extraction();
    }

    /**
     * Sessions are immutable, so each step that changes a run must store the new one through here.
     */
    private static void set(ServerPlayer player, Optional<ExtractionSession> value) {
        AgesAttachments.set(player, AgesAttachments.get(player).withExtraction(value));
    }

    /** Starts, advances or ends a run once every {@link #TICK_EVERY} ticks. */
    @SubscribeEvent
    static void tick(PlayerTickEvent.Post event) {
        // Only server players are handled, and only on passes where the player's own tick count is
        // a multiple of TICK_EVERY.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || player.tickCount % TICK_EVERY != 0) {
            return;
        }
        // The player counts as inside only when all three hold: in a warzone, not bypassing it by
        // relic, and alive. If any fails, an existing run goes down the else branch.
        boolean inside = Warzones.inside(player) && !RelicEvents.bypasses(player)
                && player.isAlive();
        Optional<ExtractionSession> current = session(player);
        long now = System.currentTimeMillis();

        if (inside) {
            ExtractionSession session = current.orElse(null);
            // With no run yet, one is started stamped with now. The tick below then adds zero
            // active time, and the idle window starts from entry.
            if (session == null) {
                session = ExtractionSession.start(now);
                player.sendSystemMessage(Component.translatable("ages.extraction.entered")
                        .withStyle(ChatFormatting.DARK_AQUA));
                EventLog.event(player.server, "extraction_entered",
                        Map.of("player", player.getGameProfile().getName(),
                                "y", player.blockPosition().getY()));
            }
            // Order matters here. tick measures idleness against the last event before chunk can
            // reset it, and it adds now minus the previous tick only while that event is inside
            // the idle window. chunk then adds a point and resets the idle clock only for a chunk
            // key not already in the set. Example: with a 3 minute window, a player whose last
            // point came 4 minutes ago has active time frozen until they enter a new chunk.
            session = session.tick(now, idleMillis())
                    .deeper(Warzones.band(player.blockPosition().getY()).ordinal())
                    .chunk(ChunkPos.asLong(
                            player.blockPosition()), now);
            set(player, Optional.of(session));
            // Sends the freshly stored session with below set to true, only on passes where the
            // tick count is also a multiple of HUD_EVERY.
            if (player.tickCount % HUD_EVERY == 0) {
                sendHud(player, session, true);
            }
        } else if (current.isPresent()) {
            if (RelicEvents.bypasses(player)) {
                // Bypassing the warzone drops the run without paying it out.
                set(player, Optional.empty());
                // The last HUD packet goes out with below false, marking the run as ended.
                sendHud(player, current.get(), false);
            } else {
                // Leaving under any other condition settles the run and pays it.
                cashOut(player, current.get(), "climbed out");
            }
        }
    }

    /** Events that earn points: kills inside a warzone, and ore broken there. */
    @SubscribeEvent
    static void killed(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Deaths seen on the client side are ignored.
        if (victim.level().isClientSide()) {
            return;
        }
        // A dying player's run is lost through died. Returning here also means a player killed by
        // another player never earns the killer a point.
        if (victim instanceof ServerPlayer dead) {
            session(dead).ifPresent(s -> died(dead, s));
            return;
        }
        // A kill scores only when the damage source is a server player and the victim, not the
        // killer, is inside a warzone. The killer must already have a run, and the point also
        // resets its idle clock through event.
        if (event.getSource().getEntity() instanceof ServerPlayer killer
                && Warzones.inside(victim)) {
            session(killer).ifPresent(s -> set(killer,
                    Optional.of(s.event(System.currentTimeMillis(), 1L))));
        }
    }

    /**
     * Breaking a block in WARZONE_ORES at a position inside a warzone gives the breaker's run one
     * point and resets its idle clock. A player without a run gets nothing, and no run is started
     * here.
     */
    @SubscribeEvent
    static void mined(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        if (event.getState().is(WARZONE_ORES)
                && Warzones.inside(player.level(), event.getPos())) {
            session(player).ifPresent(s -> set(player,
                    Optional.of(s.event(System.currentTimeMillis(), 1L))));
        }
    }

    // --- settlement ---------------------------------------------------------

    /**
     * Cash a run out: clear it, pay its marks as Cave Mark items, log and
     * herald it, and credit the warzone entries. Returns the marks paid.
     */
    public static long cashOut(ServerPlayer player, ExtractionSession session, String how) {
        // The cap and marks use the server's current age, so the payout matches what the HUD
        // showed during that age.
        MinecraftServer server = player.server;
        int age = AgesServer.state(server).currentAge;
        long cap = capFor(age);
        long marks = session.marks(cap);
        long minutes = session.activeMinutes();
        // deepestBand is clamped to 2 before indexing Band, as everywhere else in this class.
        String band = Warzones.Band.values()[Math.min(session.deepestBand(), 2)].id;

        set(player, Optional.empty());
        sendHud(player, session, false);

        // Marks go out as a single stack count, clamped to Integer.MAX_VALUE because ItemStack
        // counts are int.
        if (marks > 0) {
            RelicEvents.give(player, new ItemStack(
                    AgesRegistries.CAVE_MARK.get(), (int) Math.min(Integer.MAX_VALUE, marks)));
        }
        String who = player.getGameProfile().getName();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("player", who);
        data.put("marks", marks);
        data.put("points", session.points());
        data.put("minutes", minutes);
        data.put("band", band);
        data.put("time_x", session.timeMultiplier());
        data.put("depth_x", session.depthMultiplier());
        data.put("cap", cap);
        // True exactly when marks reached the cap, since session.marks never returns more than it.
        data.put("capped", marks >= cap);
        data.put("how", how);
        EventLog.event(server, "extraction_cashed", data);

        // Only a non-zero payout is heralded, announced to the player and credited.
        if (marks > 0) {
            Herald.post(server, "extraction_cashed", who + " came up from below the bedrock "
                    + "with " + marks + " Cave Marks after " + minutes + " minutes (" + band + ").", data);
            player.sendSystemMessage(Component.translatable("ages.extraction.cashed",
                            marks, minutes, band)
                    .withStyle(ChatFormatting.GOLD));
            player.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.MASTER,
                    1.0F, 0.7F);

            // Warzone credits for this age; a run of ten active minutes or more
            // earns a second one.
            PlayerData before = AgesAttachments.get(player);
            // Credit keys join the age and an event, such as 3/extraction_cashed for a payout in
            // age 3. minutes counts whole active minutes, so 9 minutes 59 seconds earns only the
            // first credit.
            PlayerData updated = before.withWarzoneCredit(age + "/extraction_cashed");
            if (minutes >= 10) {
                updated = updated.withWarzoneCredit(age + "/ten_minutes");
            }
            // The data is stored and pushed through KubeBridge only when a credit actually changed
            // it.
            if (!updated.equals(before)) {
                AgesAttachments.set(player, updated);
                KubeBridge.push(player);
            }
        } else {
            player.sendSystemMessage(Component.translatable("ages.extraction.nothing")
                    .withStyle(ChatFormatting.GRAY));
        }
        return marks;
    }

    /**
     * The marks the run would pay right now are computed only to be reported. The run is then
     * cleared and nothing is given.
     */
    private static void died(ServerPlayer player, ExtractionSession session) {
        MinecraftServer server = player.server;
        long cap = capFor(AgesServer.state(server).currentAge);
        long lost = session.marks(cap);
        set(player, Optional.empty());
        sendHud(player, session, false);
        String who = player.getGameProfile().getName();
        Map<String, Object> data = Map.of(
                "player", who,
                "points_lost", session.points(),
                "marks_lost", lost,
                "minutes", session.activeMinutes(),
                "band", Warzones.Band.values()[Math.min(session.deepestBand(), 2)].id);
        EventLog.event(server, "death_below", data);
        Herald.post(server, "death_below", who + " died below the bedrock. "
                + lost + " Cave Marks stayed down there.", data);
        player.sendSystemMessage(Component.translatable("ages.extraction.died", lost)
                .withStyle(ChatFormatting.RED));
    }

    // --- HUD ----------------------------------------------------------------

    public static void sendHud(ServerPlayer player, ExtractionSession session, boolean below) {
        // Marks and cap are recomputed with the current age for each packet. The idle flag uses
        // the same test as ExtractionSession.tick, so it matches when active time stops growing.
        long cap = capFor(AgesServer.state(player.server).currentAge);
        PacketDistributor.sendToPlayer(player, new ExtractionPayload(below, session.points(),
                session.activeMinutes(),
                Warzones.Band.values()[Math.min(session.deepestBand(), 2)].id,
                session.marks(cap), cap,
                System.currentTimeMillis() - session.lastEventAt() > idleMillis()));
    }

    // --- origin stamps ------------------------------------------------------

    /**
     * Stamps a non-stackable item with where it came up from. Stackables,
     * items already stamped and Cave Marks are left as they are.
     */
    public static ItemStack stamp(ItemStack stack, ResourceLocation dimension,
            BlockPos pos) {
        // Empty stacks, anything that stacks beyond one, stacks that already carry an origin, and
        // Cave Marks are returned untouched, so a first stamp is never overwritten.
        if (stack.isEmpty() || stack.getMaxStackSize() > 1
                || stack.has(AgesRegistries.WARZONE_ORIGIN.get())
                || stack.is(AgesRegistries.CAVE_MARK.get())) {
            return stack;
        }
        // The stack is changed in place and the same stack is returned. The time is wall-clock
        // milliseconds, and the band comes from the y of pos.
        stack.set(AgesRegistries.WARZONE_ORIGIN.get(), new WarzoneOrigin(dimension,
                System.currentTimeMillis(), Warzones.band(pos.getY()).id));
        return stack;
    }

    /**
     * Strip the origin off every stackable in a player's inventory and ender
     * chest. Returns how many stacks were cleaned.
     */
    public static int unstampStackables(ServerPlayer player) {
        // Counts only stacks that actually carried an origin, because remove returns null when the
        // component was absent.
        int cleaned = 0;
        for (Container container : List.of(
                player.getInventory(), player.getEnderChestInventory())) {
            for (int i = 0; i < container.getContainerSize(); i++) {
                ItemStack stack = container.getItem(i);
                // Only stackable items are cleaned; single items keep their stamp.
                if (!stack.isEmpty() && stack.getMaxStackSize() > 1
                        && stack.remove(AgesRegistries.WARZONE_ORIGIN.get()) != null) {
                    cleaned++;
                }
            }
        }
        return cleaned;
    }

    // --- query --------------------------------------------------------------

    /** One-line summary of a player's run. */
    public static Component describe(ServerPlayer player) {
        Optional<ExtractionSession> session = session(player);
        // Without a run, a short line naming the player is returned.
        if (session.isEmpty()) {
            return Component.literal(player.getGameProfile().getName()
                    + ": no run below the bedrock.");
        }
        // Example: 40 points at 20 active minutes shows x1.5 for time. The marks shown are the
        // capped value cashOut would pay at this moment, and the idle suffix uses the same test as
        // the HUD.
        long cap = capFor(AgesServer.state(player.server).currentAge);
        ExtractionSession s = session.get();
        return Component.literal(String.format(
                "%s: %d points, %d active min (x%.1f), deepest %s (x%.1f), %d chunks;"
                        + " %d marks now (cap %d)%s",
                player.getGameProfile().getName(), s.points(), s.activeMinutes(),
                s.timeMultiplier(), Warzones.Band.values()[Math.min(s.deepestBand(), 2)].id,
                s.depthMultiplier(), s.chunks().size(), s.marks(cap), cap,
                System.currentTimeMillis() - s.lastEventAt() > idleMillis()
                        ? "; idle, clock stopped" : ""));
    }

    /**
     * True for any Player instance, on either side.
     */
    static boolean isPlayer(LivingEntity entity) {
        return entity instanceof Player;
    }
}
