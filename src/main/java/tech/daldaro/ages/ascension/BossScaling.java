package tech.daldaro.ages.ascension;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import tech.daldaro.ages.Ages;
import tech.daldaro.ages.herald.Herald;
import tech.daldaro.ages.integration.kubejs.KubeBridge;
import tech.daldaro.ages.log.EventLog;
import tech.daldaro.ages.registry.AgesAttachments;
import tech.daldaro.ages.server.AgesServer;
import tech.daldaro.ages.state.PlayerData;

/**
 * Out-of-age boss scaling. A boss from the table that joins the world before its age gets its
 * table multipliers, with health times 3^ages_early and damage times 2^ages_early. Unlisted
 * mobs are untouched.
 *
 * Also here: boss credit when a table boss dies in its age, boss_killed heralds for table
 * bosses and the bosses tag, and boss_scaled event log lines.
 */
@EventBusSubscriber(modid = "daldaro")
public final class BossScaling {

    private BossScaling() {}

    /** Tag applied to scaled entities so the multipliers are not applied again. */
    public static final String SCALED_TAG = "ages:scaled";

    /**
     * "ages:early:N" — the entity was scaled for N ages early. Its death gives no boss credit.
     */
    public static final String EARLY_TAG_PREFIX = "ages:early:";

    /** Entity types that get a boss_killed herald even without a table row. */
    public static final TagKey<EntityType<?>> BOSSES =
            TagKey.create(Registries.ENTITY_TYPE, Ages.id("bosses"));

    private static final ResourceLocation HEALTH_ID = Ages.id("out_of_age_health");
    private static final ResourceLocation DAMAGE_ID = Ages.id("out_of_age_damage");

    /**
     * @param entity         entity registry id the scaling matches
     * @param age            the age this boss is authored for
     * @param health         health multiplier at ages_early 0
     * @param damage         damage multiplier at ages_early 0
     * @param name           how the boss is named in heralds (default: the entity's name)
     * @param perPlayer      extra health fraction per extra player in the fight (0 = the
     *                       boss ignores the party)
     * @param partyRadius    the radius (blocks) within which a player counts toward the party
     * @param partyCap       the most players the boss's health counts
     */
    public record Boss(ResourceLocation entity, int age, double health, double damage,
                       Optional<String> name, double perPlayer, int partyRadius, int partyCap) {
        /**
         * Only entity and age are required. The defaults give a plain x1 boss that ignores the
         * party, with radius 128 and cap 8.
         */
        public static final Codec<Boss> CODEC = RecordCodecBuilder.create(i -> i.group(
                ResourceLocation.CODEC.fieldOf("entity").forGetter(Boss::entity),
                Codec.INT.fieldOf("age").forGetter(Boss::age),
                Codec.DOUBLE.optionalFieldOf("health", 1.0D).forGetter(Boss::health),
                Codec.DOUBLE.optionalFieldOf("damage", 1.0D).forGetter(Boss::damage),
                Codec.STRING.optionalFieldOf("name").forGetter(Boss::name),
                Codec.DOUBLE.optionalFieldOf("per_player", 0.0D).forGetter(Boss::perPlayer),
                Codec.INT.optionalFieldOf("party_radius", 128).forGetter(Boss::partyRadius),
                Codec.INT.optionalFieldOf("party_cap", 8).forGetter(Boss::partyCap)
        ).apply(i, Boss::new));
    }

    /** The party: non-spectator, non-creative players within the boss's party radius,
     *  floored at 1 and capped at the boss's party cap. */
    static int partySize(LivingEntity entity, Boss boss) {
        // Compares squared distances, so no square root is taken. The cast happens before the
        // multiply, so a large radius cannot overflow int.
        double r2 = (double) boss.partyRadius() * boss.partyRadius();
        long n = entity.level().players().stream()
                .filter(p -> !p.isSpectator() && !p.isCreative() && p.distanceToSqr(entity) <= r2)
                .count();
        // Floored at 1 and capped at the party cap. With 12 players near and a cap of 8 this is 8.
        // With nobody near, or a cap below 1, it is 1.
        return (int) Math.max(1L, Math.min(boss.partyCap(), n));
    }

    /** Reload listener over the "bosses" data directory: {"bosses": [...]}, {"bosses": {id: body}}
     *  or bare arrays. */
    public static final Table TABLE = new Table();

    public static final class Table extends SimpleJsonResourceReloadListener {
        private static final Gson GSON = new Gson();
        private volatile Map<ResourceLocation, Boss> bosses = Map.of();

        Table() {
            super(GSON, "bosses");
        }

        public Optional<Boss> entry(ResourceLocation type) {
            return Optional.ofNullable(bosses.get(type));
        }

        public Map<ResourceLocation, Boss> all() {
            return bosses;
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                             ProfilerFiller profiler) {
            Map<ResourceLocation, Boss> out = new LinkedHashMap<>();
            for (var e : files.entrySet()) {
                // Only files in the ages namespace are read.
                if (!e.getKey().getNamespace().equals("ages")) continue;
                JsonElement json = e.getValue();
                if (json.isJsonObject() && json.getAsJsonObject().has("bosses")) {
                    JsonElement list = json.getAsJsonObject().get("bosses");
                    if (list.isJsonArray()) {
                        list.getAsJsonArray().forEach(el -> parse(e.getKey(), el, null, out));
                    } else if (list.isJsonObject()) {
                        // Map shape: entity id → body; the key fills in a missing entity field
                        for (var entry : list.getAsJsonObject().entrySet()) {
                            parse(e.getKey(), entry.getValue(), entry.getKey(), out);
                        }
                    }
                } else if (json.isJsonArray()) {
                    json.getAsJsonArray().forEach(el -> parse(e.getKey(), el, null, out));
                }
            }
            // The whole table is swapped in one volatile write, so readers see either the old
            // table or the new one, never a half-built map. Map.copyOf does not keep the insertion
            // order.
            this.bosses = Map.copyOf(out);
            Ages.LOG.info("[bosses] {} bosses in the table", out.size());
        }

        private static void parse(ResourceLocation file, JsonElement el, String keyEntity,
                                  Map<ResourceLocation, Boss> out) {
            // An entity field in the body wins over the map key. The key only fills a missing one.
            if (keyEntity != null && el.isJsonObject() && !el.getAsJsonObject().has("entity")) {
                // Works on a copy so the loaded resource JSON is left unchanged.
                JsonObject copy = el.getAsJsonObject().deepCopy();
                copy.addProperty("entity", keyEntity);
                el = copy;
            }
            // Codec errors are logged with the file name. A row goes into the table only when the
            // codec yields a value, and a later row for the same entity replaces an earlier one.
            Boss.CODEC.parse(JsonOps.INSTANCE, el)
                    .resultOrPartial(err -> Ages.LOG.error("[bosses] {}: {}", file, err))
                    .ifPresent(b -> out.put(b.entity(), b));
        }
    }

    /** Ages early for this boss: how many ages its authored age lies ahead of the current one. */
    public static int agesEarly(MinecraftServer server, Boss boss) {
        // Floored at 0, so a boss met in or after its own age gets only its table multipliers.
        return Math.max(0, boss.age() - AgesServer.state(server).currentAge);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    static void joined(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof LivingEntity entity)) return;
        if (entity instanceof Player) return;
        // The tag is saved with the entity, so a boss loaded back from disk joins again but is not
        // rescaled with a new party or age.
        if (entity.getTags().contains(SCALED_TAG)) return; // re-load guard
        MinecraftServer server = event.getLevel().getServer();
        if (server == null) return;

        ResourceLocation type = EntityType.getKey(entity.getType());
        Optional<Boss> row = TABLE.entry(type);
        if (row.isEmpty()) return;
        Boss boss = row.get();

        int early = agesEarly(server, boss);
        // The party only counts when the boss scales per player.
        int party = boss.perPlayer() > 0 ? partySize(entity, boss) : 1;
        double health = boss.health() * (1.0 + boss.perPlayer() * (party - 1)) * Math.pow(3.0D, early);
        double damage = boss.damage() * Math.pow(2.0D, early);

        // The modifiers replace themselves, so they never stack. A boss at full health stays full.
        entity.addTag(SCALED_TAG);
        // The number of ages early is fixed at join time. Later age changes do not alter it, and
        // any such tag blocks boss credit on death.
        if (early > 0) entity.addTag(EARLY_TAG_PREFIX + early);
        // Read before the modifiers raise max health. Afterwards the old health would no longer
        // count as full, and the boss would join only partly healed.
        boolean full = entity.getHealth() >= entity.getMaxHealth() - 0.01F;
        apply(entity.getAttribute(Attributes.MAX_HEALTH), HEALTH_ID, health);
        apply(entity.getAttribute(Attributes.ATTACK_DAMAGE), DAMAGE_ID, damage);
        // A boss that joins damaged keeps its absolute health under the new maximum.
        if (full) entity.setHealth(entity.getMaxHealth());

        // Falls back to the entity type's display name when the row has no name.
        String name = boss.name().orElse(entity.getType().getDescription().getString());
        String dim = event.getLevel().dimension().location().toString();
        EventLog.event(server, "boss_scaled", Map.of("boss", type.toString(),
                "ages_early", early, "health_x", health, "damage_x", damage,
                "party", party, "dimension", dim));

        // Herald only when the boss came early.
        if (early > 0) {
            Herald.post(server, "out_of_age_boss_woken",
                    "Someone woke " + name + " " + early + (early == 1 ? " age" : " ages") + " early.",
                    Map.of("boss", name, "entity", type.toString(), "ages_early", early,
                            "dimension", dim));
        }
    }

    /** Credit key for a boss: "<age>/<entity path>". */
    public static String stageKey(Boss boss) {
        // Example: age 3 and minecraft:wither give "3/wither". The namespace is not part of the
        // key.
        return boss.age() + "/" + boss.entity().getPath();
    }

    /** Give one kill's credit to the damagers and everyone within 64 blocks who is online,
     *  not creative or spectating, and not already credited for this key; pushes KubeJS. */
    private static void credit(MinecraftServer server, LivingEntity victim, Boss boss,
                               Set<UUID> damagers) {
        // Damagers come first, then bystanders. The set holds each uuid only once.
        Set<UUID> present = new LinkedHashSet<>(damagers);
        present.addAll(Capstones.present(victim, 64));
        String key = stageKey(boss);
        List<String> fresh = new ArrayList<>();
        for (UUID u : present) {
            ServerPlayer p = server.getPlayerList().getPlayer(u);
            // Offline players get no boss credit here, unlike in Capstones.creditAll.
            if (p == null || p.isCreative() || p.isSpectator()) continue;
            PlayerData data = AgesAttachments.get(p);
            // Each player is credited at most once per key.
            if (data.bossCredit().contains(key)) continue;
            AgesAttachments.set(p, data.withBossCredit(key));
            KubeBridge.push(p);
            fresh.add(p.getGameProfile().getName());
        }
        if (!fresh.isEmpty()) {
            EventLog.event(server, "boss_credit", Map.of("boss", key, "players", fresh));
        }
    }

    /** Sets a multiplier as a total-multiplied modifier, replacing any earlier one; a
     *  multiplier of 1 leaves none. */
    private static void apply(AttributeInstance attribute, ResourceLocation id, double multiplier) {
        // Mobs without this attribute, for example those without attack damage, are left alone.
        if (attribute == null) return;
        // Removing by id first lets a later call replace the modifier instead of adding a second
        // one.
        attribute.removeModifier(id);
        // The tolerance absorbs floating-point error, so a net x1 leaves no modifier at all.
        if (Math.abs(multiplier - 1.0D) < 1.0e-9D) return;
        // ADD_MULTIPLIED_TOTAL multiplies the final value by (1 + amount). A x3 multiplier is
        // stored as amount 2.
        attribute.addPermanentModifier(new AttributeModifier(id, multiplier - 1.0D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    /**
     * LOW runs before Capstones.forgetDead at LOWEST, so the damage ledger is still there to read.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    static void died(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide() || victim instanceof Player) return;
        MinecraftServer server = victim.getServer();
        if (server == null) return;
        ResourceLocation type = EntityType.getKey(victim.getType());
        // Tag-only bosses are heralded but get no credit, because credit needs a table row.
        boolean listed = TABLE.entry(type).isPresent() || victim.getType().is(BOSSES);
        if (!listed) return;

        // Killers: the damage ledger of the last ten minutes, plus the killing blow.
        Set<UUID> killers = new LinkedHashSet<>(
                Capstones.damagersWithin(victim, 600_000L));
        // Covers a kill made by a single blow, which the ledger may not hold.
        if (event.getSource().getEntity() instanceof Player p) killers.add(p.getUUID());

        // An early-tagged kill credits nobody.
        boolean early = victim.getTags().stream().anyMatch(t -> t.startsWith(EARLY_TAG_PREFIX));

        // Runs before the empty-killers check. Nearby players can be credited even when no player
        // dealt damage.
        if (!early) TABLE.entry(type).ifPresent(boss -> credit(server, victim, boss, killers));

        // No player killers means no herald.
        if (killers.isEmpty()) return;
        List<String> names = ActivePlayers.names(server, killers);
        String name = TABLE.entry(type).flatMap(Boss::name)
                .orElse(victim.getType().getDescription().getString());
        String dim = victim.level().dimension().location().toString();

        Map<String, Object> data = new HashMap<>();
        data.put("boss", name);
        data.put("entity", type.toString());
        data.put("players", names);
        data.put("dimension", dim);
        data.put("early", early);
        Herald.post(server, "boss_killed",
                String.join(", ", names) + " have slain " + name
                        + (early ? " (out of its age; no credit)." : "."),
                data);
    }
}
