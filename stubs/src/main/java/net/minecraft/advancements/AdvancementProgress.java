// Stand-in for Minecraft's net.minecraft.advancements.AdvancementProgress (plain, for running the mod without the game).
package net.minecraft.advancements;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdvancementProgress {
    private final Map<String, Instant> obtained = new LinkedHashMap<>();
    private AdvancementRequirements requirements = AdvancementRequirements.EMPTY;

    /** Adopts the advancement's requirements; completions of unknown criteria are dropped. */
    public void update(AdvancementRequirements reqs) {
        this.requirements = reqs;
        obtained.keySet().retainAll(reqs.names());
    }

    public boolean isDone() { return requirements.test(obtained::containsKey); }

    public boolean hasProgress() { return !obtained.isEmpty(); }

    public boolean grantProgress(String name) {
        if (!requirements.names().contains(name) || obtained.containsKey(name)) return false;
        obtained.put(name, Instant.now());
        return true;
    }

    public boolean revokeProgress(String name) { return obtained.remove(name) != null; }

    public Iterable<String> getRemainingCriteria() { return criteria(false); }

    public Iterable<String> getCompletedCriteria() { return criteria(true); }

    private List<String> criteria(boolean done) {
        return requirements.names().stream().filter(n -> obtained.containsKey(n) == done).toList();
    }

    /** {"criteria": {name: "ISO instant"}, "done": bool}. */
    public JsonObject toJson() {
        JsonObject done = new JsonObject();
        obtained.forEach((name, when) -> done.addProperty(name, when.toString()));
        JsonObject o = new JsonObject();
        o.add("criteria", done);
        o.addProperty("done", isDone());
        return o;
    }

    public static AdvancementProgress fromJson(JsonObject json) {
        AdvancementProgress progress = new AdvancementProgress();
        if (json.has("criteria"))
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("criteria").entrySet())
                progress.obtained.put(e.getKey(), Instant.parse(e.getValue().getAsString()));
        return progress;
    }
}
