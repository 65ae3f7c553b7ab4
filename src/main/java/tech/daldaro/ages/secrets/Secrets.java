/*
 * Holds the loaded secret definitions in one shared instance, re-parsed from JSON files by reload
 * and published as immutable snapshots that every other method reads. evaluate walks the secrets
 * live in the current age and decides, per scope, whether each one is due from its counter, its
 * threshold and a stored fire count. It records the fire before running the effects. fireServer
 * logs, heralds and can open a preview tier; firePlayer gives items, grants, runs commands, shows
 * a title and posts or sends a herald text. found handles a read sealed letter and can fire a
 * server secret directly, outside evaluate.
 */
package tech.daldaro.ages.secrets;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.StringReader;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.item.ItemParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;

import tech.daldaro.ages.Ages;
import tech.daldaro.ages.counters.Counters;
import tech.daldaro.ages.herald.Herald;
import tech.daldaro.ages.log.EventLog;
import tech.daldaro.ages.registry.AgesAttachments;
import tech.daldaro.ages.relic.RelicEvents;
import tech.daldaro.ages.relic.Relics;
import tech.daldaro.ages.server.AgeTurn;
import tech.daldaro.ages.server.AgesServer;
import tech.daldaro.ages.state.AgesState;
import tech.daldaro.ages.state.Grant;
import tech.daldaro.ages.state.PlayerData;
import tech.daldaro.ages.tiers.Gate;
import tech.daldaro.ages.tiers.Tier;

/**
 * Pack-defined secrets, loaded from {@code config/ages/secrets/*.json}: when a counter reaches
 * a threshold, the secret fires its items, grants, commands, title and herald entry.
 *
 * <p>Both scopes keep a fire count so "every N steps" works: the counter is
 * {@code secret_fires:<id>}, in the global state for server-scoped secrets or in the player's
 * attachment for player-scoped ones.</p>
 */
public final class Secrets {

    /**
     * The single instance used by the commands and by every caller shown here.
     */
    public static final Secrets SERVER = new Secrets();

    /** The pack secrets directory: config/ages/secrets. */
    public static Path dir() {
        return FMLPaths.CONFIGDIR.get().resolve("ages").resolve("secrets");
    }

    /**
     * Each field is replaced wholesale by reload with an immutable copy, so a reader always sees a
     * complete collection. The three fields are assigned one after another, not together.
     */
    private volatile Map<String, Secret> secrets = Map.of();
    private volatile List<String> problems = List.of();
    private volatile Set<String> watched = Set.of();

    public Map<String, Secret> all() { return secrets; }

    public List<String> problems() { return problems; }

    /** Counter keys the loaded secrets watch. */
    public Set<String> watchedKeys() { return watched; }

    /**
     * An unknown id gives Optional.empty() rather than null.
     */
    public Optional<Secret> get(String id) {
        return Optional.ofNullable(secrets.get(id));
    }

    /** Parse every secret file. Files are read in sorted order. */
    public int reload(MinecraftServer server) {
        // Kept in insertion order, so secrets keep the sorted file order. When two files define
        // the same id, the one that sorts first is kept and the later one is reported as "defined
        // twice".
        Map<String, Secret> out = new LinkedHashMap<>();
        List<String> errors = new ArrayList<>();
        Path d = dir();
        try {
            // Creating the directory first means a fresh setup walks an empty folder instead of
            // failing.
            Files.createDirectories(d);
            try (var files = Files.walk(d)) {
                // Files.walk descends into subdirectories too, and sorting is by full path string.
                files.filter(p -> p.toString().endsWith(".json")).sorted()
                        .forEach(p -> {
                            try {
                                JsonElement json = JsonParser.parseString(Files.readString(
                                        p, StandardCharsets.UTF_8));
                                // A codec error is recorded with the file name. Through
                                // resultOrPartial, a partial result, if the codec yields one,
                                // still goes on to validation.
                                Secret.CODEC.parse(JsonOps.INSTANCE, json)
                                        .resultOrPartial(err -> errors.add(
                                                p.getFileName() + ": " + err))
                                        .ifPresent(secret -> {
                                            // The predicate accepts a tier id only when a loaded
                                            // tier has that id and is marked preview. Validation
                                            // messages are added without the file name.
                                            List<String> v = secret.validate(
                                                    tier -> AgesServer.tables().tiers().stream()
                                                            .anyMatch(t -> t.id().equals(tier)
                                                                    && t.preview()));
                                            if (!v.isEmpty()) {
                                                errors.addAll(v);
                                            } else if (out.containsKey(secret.id())) {
                                                errors.add(secret.id()
                                                        + ": defined twice");
                                            } else {
                                                out.put(secret.id(), secret);
                                            }
                                        });
                            } catch (IOException | RuntimeException ex) {
                                // The catch is per file, so a JSON syntax error or unreadable file
                                // is reported and the remaining files still load.
                                errors.add(p.getFileName() + ": " + ex.getMessage());
                            }
                        });
            }
        } catch (IOException e) {
            // Reached when the directory cannot be created or walked. Secrets parsed before the
            // failure are still published.
            errors.add("cannot read " + d + ": " + e.getMessage());
        }
        // Distinct counter names across all loaded secrets, in file order before copying.
        Set<String> keys = new LinkedHashSet<>();
        for (Secret s : out.values()) keys.add(s.counter());
        // The snapshots are replaced even when every file failed, so a reload that loads nothing
        // leaves no secrets armed rather than keeping the old ones.
        this.secrets = Map.copyOf(out);
        this.problems = List.copyOf(errors);
        this.watched = Set.copyOf(keys);

        for (String e : errors) Ages.LOG.error("[secrets] {}", e);
        for (Secret s : out.values()) {
            // One secret_armed event per loaded secret, on each reload.
            EventLog.event(server, "secret_armed", Map.of(
                    "id", s.id(), "scope", s.scope(), "counter", s.counter(),
                    "threshold", s.threshold()));
        }
        Ages.LOG.info("[secrets] {} armed, {} problems",
                out.size(), errors.size());
        return out.size();
    }

    /** Check every secret that is live in the current age. */
    public void evaluate(MinecraftServer server) {
        AgesState state = AgesServer.state(server);
        int age = state.currentAge;
        for (Secret s : secrets.values()) {
            if (!s.ages().contains(age)) continue;
            try {
                if (s.isServer()) {
                    evaluateServer(server, s);
                } else {
                    for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                        evaluatePlayer(server, s, p);
                    }
                }
            } catch (RuntimeException e) {
                Ages.LOG.error("[secrets] {} failed to evaluate", s.id(), e);
            }
        }
    }

    /**
     * A once secret is due when it has never fired and value >= threshold. A repeating one is due
     * while value / threshold exceeds the fire count. Example: threshold 10, fires 2, value 35
     * gives 3 > 2, so it fires and fires becomes 3; at value 39 it gives 3, not due. Each call
     * fires at most once, so a jump from 5 to 35 catches up one fire per call. A threshold of 0 or
     * less never repeats.
     */
    private void evaluateServer(MinecraftServer server, Secret s) {
        AgesState state = AgesServer.state(server);
        long value = Counters.server(server, s.counter());
        long fires = state.counter("secret_fires:" + s.id());
        boolean due = s.once()
                ? fires == 0 && value >= s.threshold()
                : s.threshold() > 0 && (value / s.threshold()) > fires;
        if (!due) return;
        // The fire is stored and the state marked dirty before fireServer runs.
        state.setCounter("secret_fires:" + s.id(), fires + 1);
        state.firedTriggers.add(s.id());
        state.setDirty();
        fireServer(server, s, value, null);
    }

    /**
     * The once case checks the player's own firedTriggers set rather than the fire count.
     * Repeating secrets use the same division rule as the server scope, but against the player's
     * counter.
     */
    private void evaluatePlayer(MinecraftServer server, Secret s, ServerPlayer player) {
        PlayerData data = AgesAttachments.get(player);
        long value = Counters.player(player, s.counter());
        long fires = data.counter("secret_fires:" + s.id());
        boolean due = s.once()
                ? !data.firedTriggers().contains(s.id()) && value >= s.threshold()
                : s.threshold() > 0 && (value / s.threshold()) > fires;
        if (!due) return;
        // the fire is recorded before the effects run
        AgesAttachments.set(player, data.withFiredTrigger(s.id())
                .withCounter("secret_fires:" + s.id(), fires + 1));
        firePlayer(server, s, player, value);
    }

    /** A server-wide secret fires; the finder, if any, is logged. */
    public void fireServer(MinecraftServer server, Secret s, long value, ServerPlayer finder) {
        Secret.OnFire f = s.onFire();
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("id", s.id());
        log.put("scope", "server");
        log.put("value", value);
        // Log-private fields go only to the event log, never to the herald.
        f.logPrivate().ifPresent(lp -> {
            lp.pointsTo().ifPresent(v -> log.put("points_to", v));
            lp.note().ifPresent(v -> log.put("note", v));
        });
        if (finder != null) log.put("found_by", finder.getGameProfile().getName());
        EventLog.event(server, "secret_fired", log);

        f.herald().ifPresent(h -> Herald.post(server, h.type(), h.text(),
                Map.of("secret", s.id())));
        f.openPreview().ifPresent(tier -> AgeTurn.setPreview(server, tier, true, "secret", s.id()));
        Ages.LOG.info("[secrets] fired {} (server, value {})", s.id(), value);
    }

    /** A player-scoped secret fires for one person: items, grants, commands, title, herald. */
    public void firePlayer(MinecraftServer server, Secret s, ServerPlayer player, long value) {
        Secret.OnFire f = s.onFire();
        String name = player.getGameProfile().getName();
        List<String> given = new ArrayList<>();

        // One parser is reused for every item. The item id and the optional component text are
        // joined into a single item-argument string before parsing.
        var itemParser = new ItemParser(server.registryAccess());
        for (Secret.ItemGive give : f.items()) {
            try {
                var result = itemParser.parse(new StringReader(
                        give.item() + give.components().orElse("")));
                ItemStack stack = new ItemStack(result.item(), give.count(),
                        result.components());
                // The id is used both for any grant and for the logged "id xN" entry.
                ResourceLocation id = Relics.idOf(stack.getItem());
                // a gated item is granted to the player before it is given
                if (Gate.lockingTier(AgesServer.index(),
                        AgesServer.view(server),
                        stack.getItem()).isPresent()) {
                    // The grant is tagged "secret:<id>" as its source. The attachment is read
                    // again each time because set stores a new value.
                    AgesAttachments.set(player, AgesAttachments.get(player)
                            .withGrant(id, Grant.now("secret:" + s.id())));
                }
                RelicEvents.give(player, stack);
                given.add(id + " x" + give.count());
            } catch (Exception e) {
                Ages.LOG.error("[secrets] {}: cannot give {}: {}",
                        s.id(), give.item(), e.toString());
            }
        }

        // grants without an item
        for (ResourceLocation id : f.grants()) {
            // This re-reads the attachment on each grant so earlier grants in the loop are kept.
            AgesAttachments.set(player, AgesAttachments.get(player)
                    .withGrant(id, Grant.now("secret:" + s.id())));
        }
        if (!f.grants().isEmpty()) {
            // The sweep runs only when this secret has item-less grants.
            RelicEvents.sweepPlayer(player, "secret");
        }

        for (String cmd : f.commands()) {
            // {player} becomes the profile name. Each command runs as the server's source with
            // output suppressed.
            String c = cmd.replace("{player}", name);
            server.getCommands().performPrefixedCommand(
                    server.createCommandSourceStack().withSuppressedOutput(), c);
        }

        f.title().ifPresent(title -> {
            // The timings are in ticks: 10 fade-in, 70 stay, 20 fade-out. They and the subtitle
            // are sent before the title text that displays them.
            player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 70, 20));
            player.connection.send(new ClientboundSetSubtitleTextPacket(
                    Component.literal("A hidden achievement").withStyle(ChatFormatting.GRAY)));
            player.connection.send(new ClientboundSetTitleTextPacket(
                    Component.literal(title).withStyle(ChatFormatting.GOLD)));
            player.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.MASTER, 1.0F, 1.0F);
        });

        f.herald().ifPresent(h -> {
            String text = h.text().replace("{player}", name);
            // A public herald falls back to type "personal_achievement" when the type is empty,
            // and to the secret id when there is no title. A private one is sent only to this
            // player.
            if (h.isPublic()) {
                Herald.post(server, h.type().isEmpty() ? "personal_achievement" : h.type(),
                        text, Map.of("player", name,
                        "title", f.title().orElse(s.id()),
                        "secret", s.id()));
            } else {
                player.sendSystemMessage(Component.literal(text).withStyle(ChatFormatting.GOLD));
            }
        });

        Map<String, Object> log = new LinkedHashMap<>();
        log.put("id", s.id());
        log.put("scope", "player");
        log.put("player", name);
        log.put("value", value);
        log.put("items", given);
        // Grants are logged as strings, so the event map holds plain values.
        log.put("grants", f.grants().stream().map(ResourceLocation::toString).toList());
        EventLog.event(server, "secret_fired", log);
        Ages.LOG.info("[secrets] fired {} for {} (value {})", s.id(), name, value);
    }

    /**
     * A sealed letter was read: counts the find for the finder, shows and heralds the letter
     * text, and fires the secret server-wide if it is live in the current age.
     */
    public void found(MinecraftServer server, String secretId, ServerPlayer finder) {
        String key = "found:" + secretId;
        AgesState state = AgesServer.state(server);
        Counters.add(finder, key, 1);

        Optional<Secret> s = get(secretId);
        if (s.isEmpty()) {
            Ages.LOG.warn("[secrets] letter for unknown secret {}", secretId);
            return;
        }
        Secret secret = s.get();
        String text = secret.letterText().orElse("The letter crumbles as you read it.");

        finder.sendSystemMessage(Component.literal(text)
                .withStyle(ChatFormatting.GOLD, ChatFormatting.ITALIC));
        Herald.post(server, "secret_found", finder.getGameProfile().getName()
                        + " found something: " + text,
                Map.of("player", finder.getGameProfile().getName(),
                        "text", text, "secret", secretId));

        // A letter only fires its secret while the secret is live in the current age. A once
        // secret that is already in the global firedTriggers is not fired again.
        if (!secret.ages().contains(state.currentAge)) return;
        if (secret.once() && state.firedTriggers.contains(secretId)) return;
        state.firedTriggers.add(secretId);
        state.setCounter("secret_fires:" + secretId, state.counter("secret_fires:" + secretId) + 1);
        // The value passed is the server-wide total of the found counter for this secret, and the
        // finder is logged.
        fireServer(server, secret, Counters.server(server, key), finder);
    }

    /** Secrets placed in the given loot table. */
    public List<Secret> placementsFor(ResourceLocation lootTable) {
        // This is a linear scan that returns a new list, empty when no secret targets the table.
        List<Secret> out = new ArrayList<>();
        for (Secret s : secrets.values()) {
            if (s.placement().map(p -> p.lootTable().equals(lootTable)).orElse(false)) {
                out.add(s);
            }
        }
        return out;
    }

    /**
     * The first tier with a matching id decides, and an unknown id returns false, matching the
     * predicate reload passes to validation.
     */
    public static boolean tierIsPreview(String tier) {
        for (Tier t : AgesServer.tables().tiers()) {
            if (t.id().equals(tier)) return t.preview();
        }
        return false;
    }
}
