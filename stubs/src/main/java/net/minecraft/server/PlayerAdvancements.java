// Stand-in for Minecraft's net.minecraft.server.PlayerAdvancements (plain, for running the mod without the game).
package net.minecraft.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

// One player's progress in advancements/<uuid>.json; unfinished criteria listen on their triggers.
public class PlayerAdvancements {
    // Where the host fires NeoForge's AdvancementProgressEvent and AdvancementEarnEvent.
    public interface Hooks {
        default void progressed(ServerPlayer player, AdvancementHolder advancement, AdvancementProgress progress,
                                String criterion, boolean granted) {}

        default void earned(ServerPlayer player, AdvancementHolder advancement) {}
    }

    public static Hooks hooks = new Hooks() {};

    private final MinecraftServer server;
    private final Path file;
    private final ServerPlayer player;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new LinkedHashMap<>();
    private Map<ResourceLocation, JsonObject> stored = new LinkedHashMap<>();

    public PlayerAdvancements(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        this.file = server.getWorldPath(new LevelResource("advancements")).resolve(player.getStringUUID() + ".json");
        load();
        reload(server.getAdvancements());
    }

    private void load() {
        if (!Files.isRegularFile(file)) return;
        // A file that cannot be read is silently dropped; the game logs the error.
        try {
            JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                ResourceLocation id = ResourceLocation.tryParse(e.getKey());
                if (id != null && e.getValue().isJsonObject()) stored.put(id, e.getValue().getAsJsonObject());
            }
        } catch (IOException | RuntimeException e) {
            // unreadable progress starts fresh
        }
    }

    // Re-binds to the server's current advancements (after a data pack reload).
    public void reload(ServerAdvancementManager manager) {
        for (AdvancementHolder holder : progress.keySet()) unregisterListeners(holder);
        for (Map.Entry<AdvancementHolder, AdvancementProgress> e : progress.entrySet()) {
            stored.put(e.getKey().id(), e.getValue().toJson());
        }
        progress.clear();
        for (AdvancementHolder holder : manager.getAllAdvancements()) registerListeners(holder, getOrStartProgress(holder));
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
        AdvancementProgress p = progress.get(holder);
        if (p == null) {
            JsonObject saved = stored.remove(holder.id());
            p = saved != null ? AdvancementProgress.fromJson(saved) : new AdvancementProgress();
            p.update(holder.value().requirements());
            progress.put(holder, p);
        }
        return p;
    }

    private void registerListeners(AdvancementHolder holder, AdvancementProgress p) {
        if (p.isDone()) return;
        for (String name : p.getRemainingCriteria()) {
            Criterion<?> c = holder.value().criteria().get(name);
            if (c != null) c.listen(this, holder, name);
        }
    }

    private void unregisterListeners(AdvancementHolder holder) {
        for (Map.Entry<String, Criterion<?>> e : holder.value().criteria().entrySet()) {
            e.getValue().unlisten(this, holder, e.getKey());
        }
    }

    public boolean award(AdvancementHolder holder, String criterion) {
        AdvancementProgress p = getOrStartProgress(holder);
        boolean wasDone = p.isDone();
        // No advancement update packet is queued for the client, as the game does.
        if (!p.grantProgress(criterion)) return false;
        Criterion<?> c = holder.value().criteria().get(criterion);
        if (c != null) c.unlisten(this, holder, criterion);
        hooks.progressed(player, holder, p, criterion, true);
        if (!wasDone && p.isDone()) {
            unregisterListeners(holder);
            // The broadcast is fixed English text; the game sends a translated message chosen by
            // the display type, and only when the announceAdvancements gamerule is on. No rewards
            // are granted here on completion, unlike the game.
            holder.value().display().filter(DisplayInfo::shouldAnnounceChat).ifPresent(d ->
                    server.getPlayerList().broadcastSystemMessage(Component.literal(player.getGameProfile().getName()
                            + " has made the advancement [" + d.getTitle().getString() + "]")
                            .withStyle(ChatFormatting.GREEN), false));
            hooks.earned(player, holder);
        }
        return true;
    }

    public boolean revoke(AdvancementHolder holder, String criterion) {
        AdvancementProgress p = getOrStartProgress(holder);
        if (!p.revokeProgress(criterion)) return false;
        unregisterListeners(holder);
        registerListeners(holder, p);
        hooks.progressed(player, holder, p, criterion, false);
        return true;
    }

    /**
     * No DataVersion field is written. Entries for ids that no loaded advancement claims stay in
     * stored and are written back, whereas the game drops them on load.
     */
    public void save() {
        JsonObject root = new JsonObject();
        stored.forEach((id, json) -> root.add(id.toString(), json));
        progress.forEach((holder, p) -> {
            if (p.hasProgress()) root.add(holder.id().toString(), p.toJson());
        });
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // the next save tries again
        }
    }
}
