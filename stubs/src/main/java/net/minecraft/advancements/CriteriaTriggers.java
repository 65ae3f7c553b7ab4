// Stand-in for Minecraft's net.minecraft.advancements.CriteriaTriggers (plain, for running the mod without the game).
package net.minecraft.advancements;

import net.minecraft.advancements.critereon.ImpossibleTrigger;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class CriteriaTriggers {
    /**
     * Minecraft has many more triggers.
     */
    public static final ImpossibleTrigger IMPOSSIBLE = Registry.register(BuiltInRegistries.TRIGGER_TYPES, "impossible", new ImpossibleTrigger());

    public static void bootstrap() {
    }
}
