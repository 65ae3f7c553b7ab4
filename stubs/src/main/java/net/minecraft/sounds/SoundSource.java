// Stand-in for Minecraft's net.minecraft.sounds.SoundSource (plain, for running the mod without the game).
package net.minecraft.sounds;

public enum SoundSource {
    /**
     * Only MASTER exists here; Minecraft also has music, weather, players and other sources.
     */
    MASTER("master");

    private final String name;

    SoundSource(String name) { this.name = name; }

    public String getName() { return name; }
}
