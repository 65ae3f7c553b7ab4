// Stand-in for Minecraft's net.minecraft.core.Vec3i (plain, for running the mod without the game).
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    private final int x, y, z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    public String toShortString() { return x + ", " + y + ", " + z; }

    @Override
    public boolean equals(Object o) { return this == o || (o instanceof Vec3i v && x == v.x && y == v.y && z == v.z); }

    @Override
    public int hashCode() { return (y + z * 31) * 31 + x; }

    @Override
    public int compareTo(Vec3i o) {
        return y != o.y ? Integer.compare(y, o.y) : z != o.z ? Integer.compare(z, o.z) : Integer.compare(x, o.x);
    }

    /**
     * This prints [x, y, z], while the game's Vec3i prints the x=, y=, z= form that BlockPos here
     * overrides to.
     */
    @Override
    public String toString() { return "[" + x + ", " + y + ", " + z + "]"; }
}
