package tech.daldaro.ages.ascension;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;

import tech.daldaro.ages.Ages;
import tech.daldaro.ages.herald.Herald;
import tech.daldaro.ages.integration.kubejs.KubeBridge;
import tech.daldaro.ages.log.EventLog;
import tech.daldaro.ages.registry.AgesTriggers;
import tech.daldaro.ages.server.AgesServer;
import tech.daldaro.ages.state.AgesState;
import tech.daldaro.ages.tiers.AgeDef;

/**
 * Capstone credit. A slaying or an advancement earns the current age's credit only when it
 * is that age's capstone and, if the capstone names a dimension, happens there. Credit goes to
 * players who dealt damage within the credit window or stood within the credit radius at the
 * kill, excluding creative and spectating players, once per player per age.
 */
@EventBusSubscriber(modid = "daldaro")
public final class Capstones {

    private Capstones() {}

    /** victim uuid → attacker uuid → time of last damage. Memory only. Boss scaling reads
     *  the same ledger. */
    private static final Map<UUID, Map<UUID, Long>> DAMAGERS = new HashMap<>();

    @SubscribeEvent
    static void damaged(LivingDamageEvent.Post event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) return;
        // getEntity is the responsible entity, so a player's projectile hits count as well.
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) return;
        // Only tracked victims enter the ledger, which keeps the map bounded.
        if (!isTracked(victim)) return;
        // One timestamp per attacker, overwritten by the latest hit.
        DAMAGERS.computeIfAbsent(victim.getUUID(), k -> new HashMap<>())
                .put(attacker.getUUID(), System.currentTimeMillis());
    }

    /** The tracked mob types: the dragon, the entity capstone of each of ages 1 to 4, and
     *  every boss in the boss table. */
    public static boolean isTracked(LivingEntity entity) {
        if (entity instanceof EnderDragon) return true;
        ResourceLocation type = EntityType.getKey(entity.getType());
        // Runs on every qualifying damage event and checks every age's capstone, not only the
        // current one.
        for (int n = AgesState.MIN_AGE; n <= AgesState.MAX_AGE; n++) {
            AgeDef.Capstone capstone = AgesServer.tables().age(n).capstone();
            if (capstone.entity().map(type::equals).orElse(false)) return true;
        }
        return BossScaling.TABLE.entry(type).isPresent();
    }

    /** Who damaged the entity within the last windowMillis. */
    public static Set<UUID> damagersWithin(LivingEntity entity, long windowMillis) {
        Map<UUID, Long> m = DAMAGERS.get(entity.getUUID());
        if (m == null) return Set.of();
        // Example: a 30 s window keeps hits with a timestamp of now − 30000 or later.
        long cutoff = System.currentTimeMillis() - windowMillis;
        Set<UUID> out = new LinkedHashSet<>();
        m.forEach((u, t) -> { if (t >= cutoff) out.add(u); });
        return out;
    }

    /** Non-creative, non-spectating players within radius blocks of the entity. */
    public static Set<UUID> present(LivingEntity entity, int radius) {
        Set<UUID> out = new LinkedHashSet<>();
        // Called only from server-side paths, where the level is a ServerLevel.
        ServerLevel level = (ServerLevel) entity.level();
        double r2 = (double) radius * radius;
        for (ServerPlayer p : level.players()) {
            if (p.isCreative() || p.isSpectator()) continue;
            if (p.distanceToSqr(entity) <= r2) out.add(p.getUUID());
        }
        return out;
    }

    /** Drop an entity's ledger. */
    public static void forget(Entity entity) {
        DAMAGERS.remove(entity.getUUID());
    }

    @SubscribeEvent
    static void died(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) return;
        MinecraftServer server = victim.getServer();
        if (server == null) return;
        AgesState state = AgesServer.state(server);
        // Only the current age's capstone counts. Killing a past or future capstone mob gives
        // nothing here.
        int age = state.currentAge;
        AgeDef def = AgesServer.tables().age(age);
        AgeDef.Capstone capstone = def.capstone();

        boolean matches = false;
        String kind = capstone.kind();
        switch (kind) {
            case "dragon":
                matches = victim instanceof EnderDragon;
                break;
            case "entity":
                matches = capstone.entity().map(id -> id.equals(EntityType.getKey(victim.getType()))).orElse(false);
                break;
            // Advancement capstones and unknown kinds never match on death. Advancements are
            // handled in advancement().
            default: break;
        }
        if (!matches) return;

        AgeDef.Credit credit = capstone.credit();
        ResourceLocation here = victim.level().dimension().location();
        if (credit.dimension().isPresent() && !credit.dimension().get().equals(here)) {
            Ages.LOG.info("[capstone] {} died in {}, credit needs {}; no credit",
                    EntityType.getKey(victim.getType()), here, credit.dimension().get());
            return;
        }

        // The long multiply keeps large windows from overflowing int.
        Set<UUID> credited = new LinkedHashSet<>(damagersWithin(victim, credit.damageWindowSeconds() * 1_000L));
        credited.addAll(present(victim, credit.radius()));
        // Offline uuids are kept and still credited in state. Only online creative or spectating
        // players are dropped.
        credited.removeIf(u -> {
            ServerPlayer p = server.getPlayerList().getPlayer(u);
            return p != null && (p.isCreative() || p.isSpectator());
        });
        if (credited.isEmpty()) return;
        creditAll(server, age, credited, capstoneName(server, age));
    }

    /** Drops the ledger last, after BossScaling.died (LOW) has read it too. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    static void forgetDead(LivingDeathEvent event) {
        if (!event.getEntity().level().isClientSide()) forget(event.getEntity());
    }

    /** Credits the earner when the current age's capstone is the earned advancement. */
    @SubscribeEvent
    static void advancement(AdvancementEvent.AdvancementEarnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MinecraftServer server = player.server;
        int age = AgesServer.state(server).currentAge;
        AgeDef.Capstone capstone = AgesServer.tables().age(age).capstone();
        if (!"advancement".equals(capstone.kind())) return;
        if (capstone.advancement().map(id -> id.equals(event.getAdvancement().id())).orElse(false)) {
            creditAll(server, age, Set.of(player.getUUID()), capstoneName(server, age));
        }
    }

    /** Credit every not-yet-credited uuid for the age. Online players get the trigger and a
     *  KubeJS push; then the event log, herald and ascension recompute follow. */
    public static void creditAll(MinecraftServer server, int age, Set<UUID> players, String capstoneName) {
        AgesState state = AgesServer.state(server);
        // state.credit is called once per uuid. The ones it returns true for are fresh, and toList
        // forces every call before the loop.
        List<UUID> fresh = players.stream().filter(playerId -> state.credit(age, playerId)).toList();
        if (fresh.isEmpty()) return;

        for (UUID u : fresh) {
            ServerPlayer p = server.getPlayerList().getPlayer(u);
            // An offline player keeps the credit recorded in state but gets no trigger and no
            // push.
            if (p == null) continue;
            AgesTriggers.CAPSTONE_BEATEN.get().trigger(p, age);
            KubeBridge.push(p);
        }
        List<String> names = ActivePlayers.names(server, fresh);
        EventLog.event(server, "capstone_beaten", Map.of("age", age, "capstone", capstoneName, "players", names));
        Herald.post(server,
                "capstone_beaten",
                String.join(", ", names) + " have beaten " + capstoneName + ".",
                Map.of("players", names, "capstone", capstoneName, "age", age));
        Ages.LOG.info("[capstone] age {} credit to {}", age, names);
        // Runs last, after every fresh credit has been recorded.
        Ascension.recompute(server, true);
    }

    public static String capstoneName(MinecraftServer server, int age) {
        AgeDef.Capstone capstone = AgesServer.tables().age(age).capstone();
        String kind = capstone.kind();
        switch (kind) {
            case "dragon":
                return "the Dragon";
            case "advancement":
                // Falls back to the advancement id, then to a generic name.
                return capstone.advancement().map(ResourceLocation::toString).orElse("the capstone");
            case "entity":
                // Boss table name, then the entity type's name, then the raw id
                return capstone.entity().map(id ->
                        BossScaling.TABLE.entry(id).flatMap(BossScaling.Boss::name)
                                .or(() -> BuiltInRegistries.ENTITY_TYPE
                                        .getOptional(id).map(t -> t.getDescription().getString()))
                                .orElse(id.toString())
                        ).orElse("the capstone");
            default: return "the capstone";
        }
    }

    /** Drop ledger entries older than an hour, and victims left with none. */
    public static void sweep() {
        // Entries older than an hour are dropped. A credit window longer than that can miss hits
        // that were swept.
        long cutoff = System.currentTimeMillis() - 3_600_000L;
        DAMAGERS.values().forEach(m -> m.values().removeIf(t -> t < cutoff));
        // Runs after the per-attacker pass, so victims emptied by it are removed too.
        DAMAGERS.values().removeIf(Map::isEmpty);
    }
}
