package tech.daldaro.ages.client;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

import tech.daldaro.ages.Ages;
import tech.daldaro.ages.net.StateSyncPayload;
import tech.daldaro.ages.state.AgesState;
import tech.daldaro.ages.tiers.AgeDef;
import tech.daldaro.ages.tiers.Gate;
import tech.daldaro.ages.tiers.TierIndex;
import tech.daldaro.ages.tiers.TierTables;
import tech.daldaro.ages.warzone.ExtractionPayload;

/**
 * The client's copy of the age state: the last snapshot the server synced, the tier index
 * built from its tiers against the client's item tags, and the last extraction meter.
 * Listeners (JEI) hear every change. Also the HUD layer: the progress line top left when the
 * snapshot carries one, and the extraction meter below it while a run is active.
 */
public final class ClientAgesState {

    /** Before the first sync: age one, nothing known. */
    public static final StateSyncPayload.Snapshot EMPTY = new StateSyncPayload.Snapshot(
            StateSyncPayload.Snapshot.VERSION, AgesState.MIN_AGE, 0L, Set.of(), List.of(), Map.of(), "");

    /**
     * Each field is replaced as a whole, never mutated, so readers on any thread see a finished
     * object.
     */
    private static volatile StateSyncPayload.Snapshot snapshot = EMPTY;
    private static volatile TierIndex<Item> index = TierIndex.empty();
    @Nullable
    private static volatile ExtractionPayload extraction;
    /**
     * Copy-on-write lets a listener be added while fire() is iterating, with no
     * ConcurrentModificationException.
     */
    private static final List<Runnable> LISTENERS = new CopyOnWriteArrayList<>();

    private static final int MARGIN = 4;
    private static final int LINE_COLOR = 0xFFE0E0E0;
    private static final int METER_COLOR = 0xFF55FFFF;
    private static final int IDLE_COLOR = 0xFFAAAAAA;
    private static final int BACKDROP = 0x80000000;

    private ClientAgesState() {
    }

    // ---- the state ----

    /** A snapshot arrived: keep it, rebuild the index, tell the listeners. */
    public static void apply(StateSyncPayload.Snapshot s) {
        snapshot = s;
        // The index is rebuilt before fire(), so listeners already see the index for the new
        // tiers.
        index = TierTables.buildIndex(s.tiers());
        fire();
    }

    /** The extraction meter arrived. */
    public static void applyExtraction(ExtractionPayload payload) {
        extraction = payload;
    }

    /** The client's tags changed: rebuild the index over the same tiers. */
    public static void rebuildIndex() {
        // Uses the current snapshot's tiers; only the tag lookup changes.
        index = TierTables.buildIndex(snapshot.tiers());
        fire();
    }

    public static StateSyncPayload.Snapshot snapshot() {
        return snapshot;
    }

    public static int currentAge() {
        return snapshot.currentAge();
    }

    /** The synced name of an age, or the fallback name. */
    public static String ageName(int n) {
        // ageNames can lack an age; EMPTY has none at all, so before the first sync every name is
        // the fallback.
        String name = snapshot.ageNames().get(n);
        return name != null ? name : AgeDef.fallback(n).name();
    }

    public static Gate.View view() {
        // Read once, so the age and the previews come from the same snapshot even if a sync lands
        // in between.
        StateSyncPayload.Snapshot s = snapshot;
        return new Gate.View(s.currentAge(), Set.copyOf(s.openPreviews()));
    }

    public static TierIndex<Item> index() {
        return index;
    }

    @Nullable
    public static ExtractionPayload extraction() {
        return extraction;
    }

    public static void addListener(Runnable listener) {
        LISTENERS.add(listener);
    }

    private static void fire() {
        for (Runnable r : LISTENERS) {
            // A failing listener is logged and skipped; the rest still hear the change.
            try {
                r.run();
            } catch (RuntimeException e) {
                Ages.LOG.warn("[client] state listener failed: {}", e.toString());
            }
        }
    }

    // ---- the HUD ----

    /** The HUD layer. */
    public static void renderHud(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn until a player exists, for example while a world is loading.
        if (mc.player == null) return;
        Font font = mc.font;
        int y = MARGIN;
        String line = snapshot.progress();
        if (!line.isEmpty()) {
            g.drawString(font, line, MARGIN, y, LINE_COLOR);
            // The meter drops one line plus 2 px under the progress line; with no line it sits at
            // the top margin.
            y += font.lineHeight + 2;
        }
        ExtractionPayload payload = extraction;
        if (payload != null && payload.active()) {
            String meter = meterText(payload);
            // The backdrop reaches 2 px past the text on each side; alpha 0x80 makes it
            // half-transparent black.
            g.fill(MARGIN - 2, y - 2, MARGIN + font.width(meter) + 2, y + font.lineHeight + 1, BACKDROP);
            g.drawString(font, meter, MARGIN, y, payload.idle() ? IDLE_COLOR : METER_COLOR);
        }
    }

    /** "Below the bedrock: 40/200 Cave Marks, 12 min, deep (idle, the clock has stopped)". */
    public static String meterText(ExtractionPayload payload) {
        return "Below the bedrock: " + payload.marks() + "/" + payload.cap() + " Cave Marks, "
                + payload.minutes() + " min, " + payload.band() + (payload.idle() ? " (idle, the clock has stopped)" : "");
    }
}
