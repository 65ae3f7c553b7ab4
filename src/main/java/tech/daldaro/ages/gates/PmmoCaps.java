package tech.daldaro.ages.gates;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import tech.daldaro.ages.Ages;
import tech.daldaro.ages.log.EventLog;
import tech.daldaro.ages.server.AgeTurn;
import tech.daldaro.ages.server.AgesServer;

/**
 * PMMO: the per-age skill cap.
 *
 * Two independent layers:
 * <ul>
 *   <li><b>{@code skills.json}</b> itself: every skill's {@code maxLevel} is set to the new
 *       age's cap before the reload on an age turn, so the world reloads into it.</li>
 *   <li>The <b>{@code XpEvent}</b>: cancelled when its end level would pass the cap.</li>
 * </ul>
 *
 * The event and its accessors are found by name at runtime; if they cannot be found, a warning is
 * logged and only the file cap applies.
 */
public final class PmmoCaps {
    private PmmoCaps() {}

    /**
     * Pretty printing keeps the rewritten skills.json readable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /** Notice rate-limit per player, so repeated capped XP does not become a chat wall. */
    private static final Map<UUID, Long> LAST_NOTICE = new HashMap<>();

    /** XpEvent.endLevel(), found reflectively so PMMO is not a hard compile dependency. */
    private static Method endLevel;
    /** XpEvent.skill, same reason. */
    private static Field skillField;

    public static void init() {
        // Without PMMO neither layer is set up: no file rewrite on turns and no XP listener.
        if (!ModList.get().isLoaded("pmmo")) {
            return;
        }

        // The turn rewrites the file before reloading, so the reload picks up the new cap.
        AgeTurn.addListener(new AgeTurn.Listener() {
            @Override
            public void beforeReload(MinecraftServer server, int fromAge, int toAge) {
                // An age with no pmmo_cap leaves the file untouched, so the previous cap stays
                // written.
                AgesServer.tables().age(toAge).pmmoCap()
                        .ifPresent(cap -> writeSkillsCap(server, cap));
            }
        });

        try {
            Class<? extends Event> xpEvent = (Class<? extends Event>)
                    Class.forName("harmonised.pmmo.api.events.XpEvent");
            endLevel = xpEvent.getMethod("endLevel");
            skillField = xpEvent.getField("skill");
            // HIGHEST priority runs this before other listeners. Passing false means events that
            // are already cancelled are not seen.
            NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, xpEvent, PmmoCaps::onXp);
            Ages.LOG.info("[pmmo] XpEvent cap listener armed");
        } catch (ReflectiveOperationException e) {
            Ages.LOG.warn("[pmmo] PMMO is present but its XpEvent could not be found; only the skills.json cap applies: {}",
                    e.toString());
        }
    }

    /** The cap for the current age, or empty for ages that set none. */
    public static Optional<Integer> currentCap(MinecraftServer server) {
        return AgesServer.age(server).pmmoCap();
    }

    /** Cancel any PMMO XP event whose end level would take the skill past the cap. */
    private static void onXp(Event event) {
        // Anything that is not a server-side player event passes through untouched.
        if (!(event instanceof PlayerEvent pe)
                || !(pe.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MinecraftServer server = player.server;
        Optional<Integer> cap = currentCap(server);
        if (cap.isEmpty()) {
            return;
        }
        try {
            // endLevel must return a long. Any other type throws ClassCastException, which is
            // caught below and the event goes through.
            long end = (long) endLevel.invoke(event);
            // Reaching the cap exactly is allowed. With cap 50, an end level of 50 passes and 51
            // is cancelled.
            if (end <= cap.get()) {
                return;
            }
            ((ICancellableEvent) event).setCanceled(true);

            // The XP is still cancelled every time. Only the chat notice is limited, to once per
            // 10 minutes per player (600000 ms).
            long now = System.currentTimeMillis();
            Long last = LAST_NOTICE.get(player.getUUID());
            if (last == null || now - last > 10 * 60 * 1000L) {
                LAST_NOTICE.put(player.getUUID(), now);
                // The skill field is read only when a notice is actually sent.
                String skill = String.valueOf(skillField.get(event));
                player.displayClientMessage(Component.translatable("ages.pmmo.capped",
                        skill, cap.get(), AgesServer.age(server).title()).withStyle(ChatFormatting.GRAY), false);
            }
        } catch (ReflectiveOperationException | ClassCastException e) {
            // An unreadable event leaves the skills.json cap as the only layer rather than guessing.
            Ages.LOG.warn("[pmmo] could not read XpEvent: {}", e.toString());
        }
    }

    /**
     * Set every skill in {@code config/pmmo/skills.json} to the given cap. Skill entries are the
     * object members of the root, or of its {@code "skills"} object when present.
     *
     * Gson rewrite, which re-serialises the file and so drops any comments in it.
     */
    public static void writeSkillsCap(MinecraftServer server, int cap) {
        Path file = FMLPaths.CONFIGDIR.get().resolve("pmmo").resolve("skills.json");
        // With no file there is nothing to rewrite. Capping then rests on the XpEvent listener
        // alone.
        if (!Files.exists(file)) {
            Ages.LOG.warn("[pmmo] {} does not exist yet; the XpEvent cap still applies", file);
            return;
        }
        try {
            JsonElement root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
            int changed = 0;
            if (root.isJsonObject()) {
                JsonObject obj = root.getAsJsonObject();
                // The skills map may be the root or nested under "skills"; handle both shapes.
                JsonObject skills = obj.has("skills") && obj.get("skills").isJsonObject()
                        ? obj.getAsJsonObject("skills") : obj;
                for (Map.Entry<String, JsonElement> e : skills.entrySet()) {
                    // Non-object members are skipped and not counted.
                    if (e.getValue().isJsonObject()) {
                        e.getValue().getAsJsonObject().addProperty("maxLevel", cap);
                        changed++;
                    }
                }
            }
            // A file with no object entries is never rewritten, so an unexpected shape is left as
            // it was.
            if (changed == 0) {
                Ages.LOG.warn("[pmmo] {} has no skill entries I recognise; not written", file);
                return;
            }
            // The whole file is replaced with the re-serialised tree.
            Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
            EventLog.event(server, "pmmo_cap_written", Map.of("cap", cap, "skills", changed));
            Ages.LOG.info("[pmmo] maxLevel {} written to {} skills in {}", cap, changed, file);
        } catch (IOException | RuntimeException e) {
            // Bad JSON or a failed write is logged. The file is left as it was.
            Ages.LOG.error("[pmmo] failed to rewrite {}", file, e);
        }
    }

    /** Re-apply the cap for the current age now. */
    public static void applyNow(MinecraftServer server) {
        // Does nothing when the current age has no cap.
        currentCap(server).ifPresent(cap -> writeSkillsCap(server, cap));
    }

    /** The currently running server. */
    static MinecraftServer server() {
        return ServerLifecycleHooks.getCurrentServer();
    }
}
