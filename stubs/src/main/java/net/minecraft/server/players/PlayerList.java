// Stand-in for Minecraft's net.minecraft.server.players.PlayerList (plain, for running the mod without the game).
package net.minecraft.server.players;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.Connection;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// The connected players, the operator list, broadcasting to everyone, and player data files.
public class PlayerList {
    private static final Logger LOGGER = LoggerFactory.getLogger("PlayerList");
    private final MinecraftServer server;
    private final Map<UUID, ServerPlayer> byUuid = new LinkedHashMap<>();
    private final Map<UUID, String> ops = new LinkedHashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
        loadOps();
    }

    // A joining player: its saved data is read, its connection set up, it enters its level and everyone is told.
    public void placeNewPlayer(Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        load(player);
        new ServerGamePacketListenerImpl(server, connection, player, cookie);
        server.getProfileCache().add(player.getGameProfile());
        byUuid.put(player.getUUID(), player);
        player.serverLevel().addFreshEntity(player);
        announce(player, " joined the game");
    }

    private void announce(ServerPlayer player, String what) {
        // Minecraft sends the translatable joined and left messages in yellow; this stub builds a
        // literal English line from the name instead.
        broadcastSystemMessage(Component.literal(player.getGameProfile().getName() + what).withStyle(ChatFormatting.YELLOW), false);
    }

    public void remove(ServerPlayer player) {
        save(player);
        player.disconnect();
        byUuid.remove(player.getUUID(), player);
        player.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        announce(player, " left the game");
    }

    public void removeAll() {
        for (ServerPlayer p : getPlayers()) remove(p);
    }

    public void tick() {
        // Minecraft's PlayerList.tick does not tick connections, because the network listener
        // ticks them; this stub ticks each player's connection here instead.
        for (ServerPlayer p : getPlayers()) {
            if (p.connection != null) p.connection.tick();
        }
    }

    public List<ServerPlayer> getPlayers() { return List.copyOf(byUuid.values()); }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) { return byUuid.get(uuid); }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        return byUuid.values().stream().filter(p -> p.getGameProfile().getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public List<String> getPlayerNames() { return byUuid.values().stream().map(p -> p.getGameProfile().getName()).toList(); }

    // To the console and every player (the action bar when overlay).
    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.sendSystemMessage(message);
        for (ServerPlayer p : getPlayers()) p.sendSystemMessage(message, overlay);
    }

    public boolean isOp(GameProfile profile) { return ops.containsKey(profile.getId()); }

    // ops.json: [{"uuid", "name", "level"}], as the server keeps it.
    public void op(GameProfile profile) {
        // Unlike Minecraft, which writes the server's configured op permission level and a
        // bypassesPlayerLimit flag for each entry, this stub always writes level 4 and no flag.
        if (profile.getName().equals(ops.put(profile.getId(), profile.getName()))) return;
        JsonArray out = new JsonArray();
        ops.forEach((uuid, name) -> {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", uuid.toString());
            o.addProperty("name", name);
            o.addProperty("level", 4);
            out.add(o);
        });
        writeJson(opsFile(), out);
    }

    private Path opsFile() { return server.getWorldPath(LevelResource.ROOT).resolve("ops.json"); }

    private void loadOps() {
        JsonElement json = readJson(opsFile());
        if (json == null) return;
        for (JsonElement e : json.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            ops.put(UUID.fromString(o.get("uuid").getAsString()), o.has("name") ? o.get("name").getAsString() : "");
        }
    }

    @Nullable
    private static JsonElement readJson(Path file) {
        if (!Files.isRegularFile(file)) return null;
        try {
            return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Failed to read {}", file, e);
            return null;
        }
    }

    private static void writeJson(Path file, JsonElement json) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.warn("Failed to save {}", file, e);
        }
    }

    public void saveAll() {
        for (ServerPlayer p : getPlayers()) save(p);
    }

    private Path playerFile(ServerPlayer player) {
        return server.getWorldPath(new LevelResource("playerdata")).resolve(player.getStringUUID() + ".json");
    }

    // playerdata/<uuid>.json: name, dimension, position, game mode, inventories and serializable attachments.
    protected void save(ServerPlayer player) {
        // Minecraft writes player data as compressed NBT in playerdata/<uuid>.dat, holding the
        // full entity state; this stub writes JSON to <uuid>.json with only the fields below.
        JsonObject o = new JsonObject();
        o.addProperty("name", player.getGameProfile().getName());
        o.addProperty("uuid", player.getStringUUID());
        o.addProperty("dimension", player.level().dimension().location().toString());
        o.addProperty("x", player.getX());
        o.addProperty("y", player.getY());
        o.addProperty("z", player.getZ());
        o.addProperty("game_mode", player.gameMode.getGameModeForPlayer().getName());
        o.add("inventory", writeContainer(player.getInventory()));
        o.add("ender_chest", writeContainer(player.getEnderChestInventory()));
        JsonObject attachments = new JsonObject();
        for (Map.Entry<AttachmentType<?>, Object> e : player.attachments().entrySet()) {
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(e.getKey());
            JsonElement json = id == null ? null : encode(e.getKey(), e.getValue());
            if (json != null) attachments.add(id.toString(), json);
        }
        o.add("attachments", attachments);
        player.getStats().save();
        player.getAdvancements().save();
        writeJson(playerFile(player), o);
    }

    // Reads what save wrote back into a player that is about to join.
    private void load(ServerPlayer player) {
        // Only the fields that save wrote are read back; unlike Minecraft's full NBT load, health,
        // experience, effects and the rest are not read here.
        JsonElement json = readJson(playerFile(player));
        if (json == null) return;
        try {
            JsonObject o = json.getAsJsonObject();
            ResourceLocation dim = ResourceLocation.tryParse(o.get("dimension").getAsString());
            ServerLevel level = dim == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, dim));
            if (level != null) player.setLevel(level);
            player.setPos(o.get("x").getAsDouble(), o.get("y").getAsDouble(), o.get("z").getAsDouble());
            if (o.has("game_mode")) player.setGameMode(GameType.byName(o.get("game_mode").getAsString()));
            if (o.has("inventory")) readContainer(o.getAsJsonArray("inventory"), player.getInventory());
            if (o.has("ender_chest")) readContainer(o.getAsJsonArray("ender_chest"), player.getEnderChestInventory());
            if (o.has("attachments")) {
                for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("attachments").entrySet()) {
                    ResourceLocation id = ResourceLocation.tryParse(e.getKey());
                    AttachmentType<?> type = id == null ? null : NeoForgeRegistries.ATTACHMENT_TYPES.getOptional(id).orElse(null);
                    if (type != null) decodeInto(player, type, e.getValue());
                }
            }
        } catch (RuntimeException e) {
            LOGGER.warn("Failed to load player data for {}", player.getGameProfile().getName(), e);
        }
    }

    private static <T> JsonElement encode(AttachmentType<T> type, Object value) {
        Codec<T> codec = type.codec();
        if (codec == null) return null;
        @SuppressWarnings("unchecked") T v = (T) value;
        return codec.encodeStart(JsonOps.INSTANCE, v).resultOrPartial(err -> LOGGER.warn("Attachment not saved: {}", err)).orElse(null);
    }

    private static <T> void decodeInto(ServerPlayer player, AttachmentType<T> type, JsonElement json) {
        Codec<T> codec = type.codec();
        if (codec == null) return;
        codec.parse(JsonOps.INSTANCE, json).resultOrPartial(err -> LOGGER.warn("Attachment not loaded: {}", err))
                .ifPresent(v -> player.setData(type, v));
    }

    private static JsonArray writeContainer(Container container) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (stack.isEmpty()) continue;
            int slot = i;
            ItemStack.CODEC.encodeStart(JsonOps.INSTANCE, stack).result().ifPresent(json -> {
                JsonObject entry = new JsonObject();
                entry.addProperty("slot", slot);
                entry.add("item", json);
                out.add(entry);
            });
        }
        return out;
    }

    private static void readContainer(JsonArray in, Container container) {
        for (JsonElement e : in) {
            JsonObject entry = e.getAsJsonObject();
            int slot = entry.get("slot").getAsInt();
            ItemStack.CODEC.parse(JsonOps.INSTANCE, entry.get("item")).result()
                    .ifPresent(stack -> container.setItem(slot, stack));
        }
    }
}
