// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType (plain, for running the mod without the game).
package net.minecraft.world.level.block;

/** The sounds a block makes, by name (the plain world plays none). */
public record SoundType(String name) {
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType DEEPSLATE = new SoundType("deepslate");
}
