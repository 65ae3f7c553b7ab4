// Stand-in for Minecraft's net.minecraft.nbt.StringTag (plain, for running the mod without the game).
package net.minecraft.nbt;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = value; }

    public static StringTag valueOf(String value) { return new StringTag(value); }

    @Override
    public byte getId() { return TAG_STRING; }

    @Override
    public String getAsString() { return value; }

    @Override
    public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }

    @Override
    public int hashCode() { return value.hashCode(); }

    @Override
    public String toString() { return quote(value); }

    /**
     * Always uses double quotes; the game's quoting switches to single quotes for text holding a
     * double quote.
     */
    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
