// Stand-in for Minecraft's net.minecraft.nbt.EndTag (plain, for running the mod without the game).
package net.minecraft.nbt;

public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {}

    @Override
    public byte getId() { return TAG_END; }

    @Override
    public String toString() { return "END"; }
}
