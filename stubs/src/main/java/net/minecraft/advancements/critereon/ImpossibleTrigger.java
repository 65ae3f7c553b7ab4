// Stand-in for Minecraft's net.minecraft.advancements.critereon.ImpossibleTrigger (plain, for running the mod without the game).
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.PlayerAdvancements;

/** Never fires: its criteria complete only when granted. */
public class ImpossibleTrigger implements CriterionTrigger<ImpossibleTrigger.TriggerInstance> {
    public void addPlayerListener(PlayerAdvancements advancements, Listener<TriggerInstance> listener) {}
    public void removePlayerListener(PlayerAdvancements advancements, Listener<TriggerInstance> listener) {}
    public Codec<TriggerInstance> codec() { return Codec.unit(new TriggerInstance()); }

    public record TriggerInstance() implements CriterionTriggerInstance {
    }
}
