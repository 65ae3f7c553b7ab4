// Stand-in for Minecraft's net.minecraft.world.level.GameType (plain, for running the mod without the game).
package net.minecraft.world.level;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public String getName() { return name().toLowerCase(Locale.ROOT); }

    @Nullable public static GameType byName(String name, @Nullable GameType fallback) {
        // Matches any case here; the game's names match exactly.
        for (GameType t : values()) if (t.getName().equals(name.toLowerCase(Locale.ROOT))) return t;
        return fallback;
    }

    public static GameType byName(String name) { return byName(name, SURVIVAL); }
}
