// Stand-in for Minecraft's net.minecraft.advancements.CriterionTriggerInstance (plain, for running the mod without the game).
package net.minecraft.advancements;

public interface CriterionTriggerInstance {
}
