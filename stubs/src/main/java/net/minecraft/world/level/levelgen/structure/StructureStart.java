// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructureStart (plain, for running the mod without the game).
package net.minecraft.world.level.levelgen.structure;

import org.jetbrains.annotations.Nullable;

/** One placed structure and the box it covers; INVALID_START when there is none. */
public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new BoundingBox(0, 0, 0, 0, 0, 0));

    @Nullable private final Structure structure;
    private final BoundingBox box;

    public StructureStart(@Nullable Structure structure, BoundingBox box) { this.structure = structure; this.box = box; }

    public boolean isValid() { return structure != null; }
    @Nullable public Structure getStructure() { return structure; }
    public BoundingBox getBoundingBox() { return box; }
}
