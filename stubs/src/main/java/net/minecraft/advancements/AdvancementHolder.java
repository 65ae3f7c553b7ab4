// Stand-in for Minecraft's net.minecraft.advancements.AdvancementHolder (plain, for running the mod without the game).
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

/** Equal when the ids are equal. */
public record AdvancementHolder(ResourceLocation id, Advancement value) {
    @Override
    public boolean equals(Object o) { return this == o || (o instanceof AdvancementHolder h && id.equals(h.id)); }

    @Override
    public int hashCode() { return id.hashCode(); }

    @Override
    public String toString() { return id.toString(); }
}
