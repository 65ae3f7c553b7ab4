// Stand-in for Minecraft's net.minecraft.advancements.Advancement (plain, for running the mod without the game).
package net.minecraft.advancements;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceLocation;

public record Advancement(Optional<ResourceLocation> parent, Optional<DisplayInfo> display,
                          Map<String, Criterion<?>> criteria, AdvancementRequirements requirements) {
    public Advancement {
        criteria = Collections.unmodifiableMap(new LinkedHashMap<>(criteria));
    }

    /** Data-pack JSON: "parent", "display" {title, announce_to_chat}, "criteria", "requirements" (default: every criterion). */
    public static Advancement fromJson(JsonObject json) {
        Optional<ResourceLocation> parent = json.has("parent")
                ? Optional.of(ResourceLocation.parse(json.get("parent").getAsString())) : Optional.empty();
        Optional<DisplayInfo> display = Optional.empty();
        if (json.has("display")) {
            JsonObject d = json.getAsJsonObject("display");
            // A display without a title gets an empty one here, while Minecraft's codec rejects
            // it.
            Component title = d.has("title") ? ComponentSerialization.fromJson(d.get("title")) : Component.empty();
            display = Optional.of(new DisplayInfo(title, !d.has("announce_to_chat") || d.get("announce_to_chat").getAsBoolean()));
        }
        Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
        if (json.has("criteria"))
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("criteria").entrySet())
                criteria.put(e.getKey(), Criterion.fromJson(e.getValue().getAsJsonObject()));
        AdvancementRequirements requirements = AdvancementRequirements.allOf(criteria.keySet());
        if (json.has("requirements")) {
            List<List<String>> groups = new ArrayList<>();
            for (JsonElement group : json.getAsJsonArray("requirements")) {
                List<String> names = new ArrayList<>();
                for (JsonElement name : group.getAsJsonArray()) names.add(name.getAsString());
                groups.add(names);
            }
            requirements = new AdvancementRequirements(groups);
        }
        return new Advancement(parent, display, criteria, requirements);
    }
}
