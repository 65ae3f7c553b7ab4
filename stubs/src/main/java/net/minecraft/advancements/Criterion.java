// Stand-in for Minecraft's net.minecraft.advancements.Criterion (plain, for running the mod without the game).
package net.minecraft.advancements;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import net.minecraft.advancements.critereon.ImpossibleTrigger;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.PlayerAdvancements;

public record Criterion<T extends CriterionTriggerInstance>(CriterionTrigger<T> trigger, T triggerInstance) {
    public void listen(PlayerAdvancements advancements, AdvancementHolder advancement, String name) {
        trigger.addPlayerListener(advancements, new CriterionTrigger.Listener<>(triggerInstance, advancement, name));
    }

    public void unlisten(PlayerAdvancements advancements, AdvancementHolder advancement, String name) {
        trigger.removePlayerListener(advancements, new CriterionTrigger.Listener<>(triggerInstance, advancement, name));
    }

    /** {"trigger": "ns:id", "conditions": {...}}; a trigger not in TRIGGER_TYPES becomes IMPOSSIBLE (only granting completes it). */
    public static Criterion<?> fromJson(JsonObject json) {
        ResourceLocation id = ResourceLocation.parse(json.get("trigger").getAsString());
        JsonElement conditions = json.has("conditions") ? json.get("conditions") : new JsonObject();
        CriterionTrigger<?> trigger = BuiltInRegistries.TRIGGER_TYPES.get(id);
        // An unknown trigger becomes an impossible criterion here, while Minecraft's codec fails
        // to decode it, so the advancement does not load.
        return trigger == null ? new Criterion<>(CriteriaTriggers.IMPOSSIBLE, new ImpossibleTrigger.TriggerInstance())
                : decode(trigger, id, conditions);
    }

    private static <T extends CriterionTriggerInstance> Criterion<T> decode(CriterionTrigger<T> trigger, ResourceLocation id, JsonElement conditions) {
        T instance = trigger.codec().parse(JsonOps.INSTANCE, conditions).result()
                .orElseThrow(() -> new IllegalArgumentException("Bad conditions for trigger " + id + ": " + conditions));
        return new Criterion<>(trigger, instance);
    }
}
