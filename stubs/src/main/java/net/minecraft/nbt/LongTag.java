// Stand-in for Minecraft's net.minecraft.nbt.LongTag (plain, for running the mod without the game).
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) { this.value = value; }

    /**
     * A new tag every call; the game caches small values.
     */
    public static LongTag valueOf(long value) { return new LongTag(value); }

    @Override
    public byte getId() { return TAG_LONG; }

    @Override
    public Number getAsNumber() { return value; }

    @Override
    public String toString() { return value + "L"; }
}
