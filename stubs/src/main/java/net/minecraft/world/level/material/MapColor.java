// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor (plain, for running the mod without the game).
package net.minecraft.world.level.material;

/** A block's colour on maps. */
public record MapColor(int id, int col) {
    public static final MapColor WOOD = new MapColor(13, 0x8F7748);
    public static final MapColor DEEPSLATE = new MapColor(59, 0x646464);
}
