// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.Coordinates (plain, for running the mod without the game).
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

// Three coordinates, each absolute or relative (~) to the source's position.
public record Coordinates(double[] values, boolean[] relative) {
    public BlockPos getBlockPos(CommandSourceStack source) {
        Vec3 at = source.getPosition();
        double[] base = {at.x, at.y, at.z};
        double[] v = new double[3];
        for (int i = 0; i < 3; i++) v[i] = relative[i] ? base[i] + values[i] : values[i];
        return BlockPos.containing(v[0], v[1], v[2]);
    }
}
