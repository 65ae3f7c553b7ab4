package tech.daldaro.ages.gates;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;

import tech.daldaro.ages.Ages;
import tech.daldaro.ages.log.EventLog;
import tech.daldaro.ages.registry.AgesAttachments;
import tech.daldaro.ages.server.AgeTurn;
import tech.daldaro.ages.server.AgesServer;
import tech.daldaro.ages.state.AgesState;
import tech.daldaro.ages.state.PlayerData;
import tech.daldaro.ages.tiers.AgeDef;

/**
 * Advancement revocation and the hold vault.
 *
 * <p>Advancements listed as held by an age that has not yet been reached are gated. A gated
 * advancement a player earns anyway is not ignored:
 *
 * <ol>
 *   <li>every completed criterion is revoked server-side;</li>
 *   <li>the advancement id is filed in the player's held set;</li>
 *   <li>once the age that opens it is reached, it is <b>awarded back</b> ({@link #release}).</li>
 * </ol>
 */
@EventBusSubscriber(modid = "daldaro")
public final class AdvancementGate {

    private AdvancementGate() {
    }

    /**
     * Registers an age-turn listener that, after each reload, releases held advancements for
     * every online player.
     */
    public static void init() {
        // Only online players are released here; this listener leaves an offline player's held set
        // as it is.
        AgeTurn.addListener(new AgeTurn.Listener() {
            @Override
            public void afterReload(MinecraftServer server, int from, int to) {
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    release(p);
                }
            }
        });
    }

    /**
     * @return every advancement held by an age after {@code server}'s current age — the set
     *         the {@link #earned} hold path gates
     */
    public static Set<ResourceLocation> heldNow(MinecraftServer server) {
        int current = AgesServer.state(server).currentAge;
        Set<ResourceLocation> held = new LinkedHashSet<>();
        // Only ages after the current one count, so at MAX_AGE the set is empty and nothing is
        // gated. An id listed by any later age is held, even if an earlier age also lists it.
        for (int n = current + 1; n <= AgesState.MAX_AGE; n++) {
            AgeDef def = AgesServer.tables().age(n);
            held.addAll(def.heldAdvancements());
        }
        return held;
    }

    /** @return the earliest age that opens {@code id}, 0 if no age claims it */
    public static int opensIn(MinecraftServer server, ResourceLocation id) {
        for (int n = AgesState.MIN_AGE; n <= AgesState.MAX_AGE; n++) {
            if (AgesServer.tables().age(n).heldAdvancements().contains(id)) {
                return n;
            }
        }
        return 0;
    }

    @SubscribeEvent
    static void earned(AdvancementEvent.AdvancementEarnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        AdvancementHolder holder = event.getAdvancement();
        ResourceLocation id = holder.id();
        // Checked on every earn, so each re-earn of a held advancement is revoked again. The held
        // set keeps one entry however often it is filed.
        if (!heldNow(player.server).contains(id)) {
            return; // ungated, or its age is already open — nothing to gate
        }

        // Revoke every completed criterion; the copy avoids revoking while iterating.
        PlayerAdvancements advancements = player.getAdvancements();
        AdvancementProgress progress = advancements.getOrStartProgress(holder);
        List<String> earned = new ArrayList<>();
        for (String criterion : progress.getCompletedCriteria()) {
            earned.add(criterion);
        }
        for (String criterion : earned) {
            // Leaves the advancement with no completed criteria, so the player can earn it again
            // from scratch.
            advancements.revoke(holder, criterion);
        }

        // File the id in the player's held set.
        PlayerData data = AgesAttachments.get(player);
        Set<ResourceLocation> held = new LinkedHashSet<>(data.heldAdvancements());
        held.add(id);
        AgesAttachments.set(player, data.withHeldAdvancements(held));

        int opensIn = opensIn(player.server, id);
        EventLog.event(player.server, "advancement_held", Map.of(
                "player", player.getGameProfile().getName(),
                "advancement", id.toString(),
                "opens_in", opensIn));
        Ages.LOG.info("[advancements] held {} for {} until age {}",
                id, player.getGameProfile().getName(), opensIn);
    }

    /**
     * Retry the vault against the current age: every held advancement that is no longer gated
     * is awarded back, criterion by criterion through {@code award}, so completing it behaves
     * like a fresh earn. Anything still gated stays held; advancements that no longer exist are
     * dropped. Returns the number released.
     */
    public static int release(ServerPlayer player) {
        PlayerData data = AgesAttachments.get(player);
        if (data.heldAdvancements().isEmpty()) {
            return 0;
        }
        // Computed once before awarding. award fires AdvancementEarnEvent again, and earned() then
        // finds the id absent from heldNow and leaves it awarded.
        Set<ResourceLocation> stillHeld = heldNow(player.server);
        Set<ResourceLocation> remaining = new LinkedHashSet<>();
        int released = 0;
        for (ResourceLocation id : data.heldAdvancements()) {
            if (stillHeld.contains(id)) {
                remaining.add(id);
                continue;
            }
            AdvancementHolder holder = player.server.getAdvancements().get(id);
            if (holder == null) {
                Ages.LOG.warn("[advancements] held advancement {} no longer exists; dropping "
                        + "it for {}", id, player.getGameProfile().getName());
                continue;
            }
            // Every criterion is awarded whatever the advancement's requirements, so it ends up
            // complete.
            for (String criterion : holder.value().criteria().keySet()) {
                player.getAdvancements().award(holder, criterion);
            }
            released++;
            EventLog.event(player.server, "advancement_released",
                    Map.of("player", player.getGameProfile().getName(),
                            "advancement", id.toString()));
        }
        // Read afresh because the awards above run other earn handlers, such as
        // Counters.advancement, that set this attachment; reusing data would overwrite their
        // changes. Released and missing ids are left out.
        AgesAttachments.set(player, AgesAttachments.get(player).withHeldAdvancements(remaining));
        return released;
    }
}
