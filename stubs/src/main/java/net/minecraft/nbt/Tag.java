// Stand-in for Minecraft's net.minecraft.nbt.Tag (plain, for running the mod without the game).
package net.minecraft.nbt;

// One NBT value; type ids as in the NBT format.
public interface Tag {
    /**
     * Ids for short and array tags are absent in this stub.
     */
    int TAG_END = 0;
    int TAG_BYTE = 1;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_DOUBLE = 6;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;

    byte getId();

    // Strings give their text; other tags their SNBT-like form.
    default String getAsString() { return toString(); }
}
