package tech.daldaro.ages.counters;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stat;
import net.minecraft.stats.StatType;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jetbrains.annotations.Nullable;

import tech.daldaro.ages.Ages;
import tech.daldaro.ages.registry.AgesAttachments;
import tech.daldaro.ages.secrets.Secrets;
import tech.daldaro.ages.server.AgesServer;
import tech.daldaro.ages.state.AgesState;
import tech.daldaro.ages.state.PlayerData;

/**
 * Resolution and bookkeeping for counter keys.
 *
 * <p>Kinds of key:
 * <ul>
 *   <li><b>stored</b> — incremented by an event this class hooks: {@code killed:*},
 *       {@code visited:*} (dimension changed into, first time only), {@code advancement:*}
 *       (any earned, first time only);</li>
 *   <li><b>observed stat</b> — read live on each check: {@code stat:*},
 *       {@code pmmo:*};</li>
 *   <li><b>watched</b> — checked periodically for watched keys: {@code entered:*} (first entry
 *       into a structure) and {@code location:*} (first stand-on of a radius).</li>
 * </ul>
 *
 * <p>Observed stats are <b>aggregated across the server</b>: a server total is the sum of
 * online-player values plus each <i>offline</i> player's last snapshot, so a player's
 * contribution survives them going offline and a relog never double-counts (their snapshot
 * is skipped while they're online).
 */
@EventBusSubscriber(modid = "daldaro")
public final class Counters {

    private Counters() {
    }

    // ---- per-player resolution (the player scope) ----

    /**
     * @return the player's current value for {@code key}: the counter for stored keys, the live
     *         stat for {@code stat:}/{@code pmmo:}
     */
    public static long player(ServerPlayer player, String key) {
        String source = source(key);
        String argument = argument(key);
        // Only stat: and pmmo: are read live. Every other source, including entered:, location:
        // and visited:, reads the player's stored counter.
        return switch (source) {
            case "stat" -> stat(player, argument);
            case "pmmo" -> pmmoLevel(player, argument);
            default -> AgesAttachments.get(player).counter(key);
        };
    }

    /** @return the last snapshotted value of a (possibly offline) player's key, or 0 */
    public static long snapshot(MinecraftServer server, UUID uuid, String key) {
        Map<String, Long> snap = AgesServer.state(server).statSnapshots.get(uuid);
        // Zero both for a player never snapshotted and for a key missing from their snapshot.
        return snap == null ? 0L : snap.getOrDefault(key, 0L);
    }

    /**
     * @return the server-wide aggregate value for {@code key}: the server counter for stored
     *         keys, or — for {@code stat:}/{@code pmmo:} — the sum over every player, using
     *         each online player's live value and each offline player's last snapshot.
     */
    public static long server(MinecraftServer server, String key) {
        String source = source(key);
        AgesState state = AgesServer.state(server);
        // Stored keys keep one server counter, which add and addServer bump, so nothing needs
        // summing.
        if (!source.equals("stat") && !source.equals("pmmo")) {
            return state.counter(key);
        }
        long total = 0;
        // Only the keys matter: they mark who is online so that player's snapshot is skipped
        // below. Example: A is online with live 7 and snapshot 5, B is offline with snapshot 3, so
        // the total is 10.
        Map<UUID, Long> seen = new HashMap<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            long v = player(p, key);
            seen.put(p.getUUID(), v);
            total += v;
        }
        for (Map.Entry<UUID, Map<String, Long>> e
                : state.statSnapshots.entrySet()) {
            if (seen.containsKey(e.getKey())) {
                continue; // online right now — the live value above already counts them
            }
            total += e.getValue().getOrDefault(key, 0L);
        }
        return total;
    }

    public static String source(String key) {
        // Splits at the first colon only. "killed:minecraft:zombie" gives source "killed" and
        // argument "minecraft:zombie". A key with no colon is all source with an empty argument.
        int i = key.indexOf(':');
        return i < 0 ? key : key.substring(0, i);
    }

    public static String argument(String key) {
        int i = key.indexOf(':');
        return i < 0 ? "" : key.substring(i + 1);
    }

    /** Live vanilla stat: {@code <stat_type>/<value>} inside the key's argument. */
    public static long stat(ServerPlayer player, String argument) {
        // The slash is searched after the first colon so a namespaced type can come before it.
        // "minecraft:mined/minecraft:stone" splits at index 15 into "minecraft:mined" and
        // "minecraft:stone". With no colon, the search starts at 0.
        int slash = argument.indexOf('/', argument.indexOf(':') + 1);
        if (slash < 0) {
            return 0;
        }
        // tryParse returns null instead of throwing, so a malformed id reads as 0 rather than
        // failing the check.
        ResourceLocation typeId = ResourceLocation.tryParse(argument.substring(0, slash));
        ResourceLocation valueId = ResourceLocation.tryParse(argument.substring(slash + 1));
        if (typeId == null || valueId == null) {
            return 0;
        }

        StatType<?> type = BuiltInRegistries.STAT_TYPE.get(typeId);
        if (type == null) {
            return 0;
        }
        return statValue(player, type, valueId);
    }

    /**
     * Generic helper so the registry value and the Stat share the type T captured from the
     * wildcard StatType.
     */
    private static <T> long statValue(ServerPlayer player, StatType<T> type, ResourceLocation valueId) {
        T value = type.getRegistry().get(valueId);
        if (value == null) {
            return 0;
        }
        Stat<T> stat = type.get(value);
        return player.getStats().getValue(stat);
    }

    /**
     * Live PMMO skill level ({@code pmmo:<skill>}). PMMO is an optional dependency, so it
     * is reached by reflection, looked up once; an absent mod (or a changed API) reads as 0.
     */
    @Nullable
    private static Method pmmoGetLevel;
    private static boolean pmmoChecked;

    public static long pmmoLevel(ServerPlayer player, String skill) {
        if (!pmmoChecked) {
            // Set before the lookup so an absent mod or a failed lookup is never retried; that
            // result holds for the rest of the run.
            pmmoChecked = true;
            if (ModList.get().isLoaded("pmmo")) {
                try {
                    pmmoGetLevel = Class.forName("harmonised.pmmo.api.APIUtils")
                            .getMethod("getLevel", String.class, Player.class);
                } catch (ReflectiveOperationException e) {
                    Ages.LOG.warn("[counters] PMMO present but APIUtils.getLevel not found: {}",
                            e.toString());
                }
            }
        }
        if (pmmoGetLevel == null) {
            return 0;
        }
        try {
            // The method is static, hence the null receiver. Any result that is not a Long reads
            // as 0.
            return (Long) pmmoGetLevel.invoke(null, skill, player);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return 0;
        }
    }

    // ---- counter updates ----

    /**
     * Add {@code n} to both the player's counter and the server-wide counter for {@code key}.
     */
    public static void add(ServerPlayer player, String key, long n) {
        PlayerData data = AgesAttachments.get(player);
        // PlayerData is replaced rather than changed in place, so the updated copy has to be set
        // back on the player.
        AgesAttachments.set(player, data.withCounter(key, data.counter(key) + n));
        AgesState state = AgesServer.state(player.server);
        state.setCounter(key, state.counter(key) + n);
    }

    /** Server-wide increment only. */
    public static void addServer(MinecraftServer server, String key, long n) {
        AgesState state = AgesServer.state(server);
        state.setCounter(key, state.counter(key) + n);
    }

    /**
     * Snapshot a player's observed stats: record the current values of the given
     * {@code stat:}/{@code pmmo:} keys as this player's server-wide contribution, so
     * {@link #server} stays correct while they aren't online.
     */
    public static void snapshot(ServerPlayer player, Iterable<String> keys) {
        // Replaces the player's whole snapshot, so an observed key left out of this call is
        // dropped from their contribution. Other sources are skipped because server() never reads
        // snapshots for them.
        Map<String, Long> snap = new LinkedHashMap<>();
        for (String key : keys) {
            String s = source(key);
            if (s.equals("stat") || s.equals("pmmo")) {
                snap.put(key, player(player, key));
            }
        }
        AgesState state = AgesServer.state(player.server);
        state.statSnapshots.put(player.getUUID(), snap);
        // statSnapshots is written directly rather than through setCounter, so the state is marked
        // dirty here to be saved.
        state.setDirty();
    }

    // ---- the hooks that feed the stored keys ----

    /**
     * killed:* — a player kill counts as {@code killed:<type>} and once per entity-type tag
     * ({@code killed:#<tag>}).
     */
    @SubscribeEvent
    static void killed(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) {
            return;
        }
        // getEntity is the responsible entity, so a player's projectile kill counts. A death with
        // no player behind it counts nothing.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ResourceLocation type = EntityType.getKey(victim.getType());
        add(player, "killed:" + type, 1);
        // Each tag adds its own key, and every add also bumps the server counter. A type in three
        // tags gives four increments per kill.
        victim.getType().builtInRegistryHolder().tags().forEach(tag ->
                add(player, "killed:#" + tag.location(), 1));
    }

    /** visited:* — first entry into a dimension. */
    @SubscribeEvent
    static void changedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        String key = "visited:" + event.getTo().location();
        // Counts the first time only; the counter stays at 1 on later trips. The dimension a
        // player starts in is counted only once they change into it.
        if (AgesAttachments.get(player).counter(key) == 0) {
            add(player, key, 1);
        }
    }

    /** advancement:* — any advancement earned, first only. */
    @SubscribeEvent
    static void advancement(AdvancementEvent.AdvancementEarnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        String key = "advancement:" + event.getAdvancement().id();
        // Doesn't consult AdvancementGate, so a held advancement still counts here, and awarding
        // it back later doesn't count it again.
        if (AgesAttachments.get(player).counter(key) == 0) {
            add(player, key, 1);
        }
    }

    /** entered:/location: — checked every 100 ticks after the player tick. */
    @SubscribeEvent
    static void tick(PlayerTickEvent.Post event) {
        // Runs every 100 ticks, five seconds at 20 ticks per second. Using each player's own
        // tickCount spreads players over different ticks.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 100 != 0) {
            return;
        }

        for (String key : Secrets.SERVER.watchedKeys()) {
            String s = source(key);
            if (s.equals("entered")) {
                if (AgesAttachments.get(player).counter(key) == 0
                        && inStructure(player, argument(key))) {
                    add(player, key, 1);
                }
            } else if (s.equals("location")) {
                if (AgesAttachments.get(player).counter(key) == 0
                        && atLocation(player, argument(key))) {
                    add(player, key, 1);
                }
            }
        }
    }

    /** {@code entered:<structure-id>} — whether the player stands inside that structure. */
    private static boolean inStructure(ServerPlayer player, String argument) {
        ResourceLocation id = ResourceLocation.tryParse(argument);
        if (id == null) {
            return false;
        }
        ServerLevel level = player.serverLevel();
        Optional<Structure> structure =
                level.registryAccess().registryOrThrow(Registries.STRUCTURE).getOptional(id);
        if (structure.isEmpty()) {
            return false;
        }
        // Checks only the player's current level. An unknown structure id reads as not entered.
        return level.structureManager().getStructureAt(player.blockPosition(), structure.get()).isValid();
    }

    /** {@code location:<dim>@x,y,z,r} — standing inside radius {@code r} of the point. */
    private static boolean atLocation(ServerPlayer player, String argument) {
        int at = argument.indexOf('@');
        if (at < 0) {
            return false;
        }
        ResourceLocation dim = ResourceLocation.tryParse(argument.substring(0, at));
        // Example: "minecraft:overworld@100,64,-20,8" needs the player in the overworld within 8
        // blocks of (100, 64, -20). split drops trailing empty strings, so "1,2,3," has three
        // parts and fails.
        String[] parts = argument.substring(at + 1).split(",");
        if (dim == null || parts.length != 4
                || !player.level().dimension().location().equals(dim)) {
            return false;
        }
        try {
            double x = Double.parseDouble(parts[0].trim());
            double y = Double.parseDouble(parts[1].trim());
            double z = Double.parseDouble(parts[2].trim());
            double r = Double.parseDouble(parts[3].trim());
            // Comparing squared distance against r*r avoids a square root. The check is a sphere,
            // so height counts too.
            return player.distanceToSqr(x, y, z) <= r * r;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ---- small helpers ----

    /** @return whether the argument names a tag (has a leading {@code #}) */
    public static boolean isTagKey(String argument) {
        return argument.startsWith("#");
    }

    public static TagKey<EntityType<?>> entityTag(String argument) {
        // Expects the leading # that isTagKey tests for. parse, unlike tryParse, throws on a
        // malformed id.
        return TagKey.create(Registries.ENTITY_TYPE,
                ResourceLocation.parse(argument.substring(1)));
    }
}
