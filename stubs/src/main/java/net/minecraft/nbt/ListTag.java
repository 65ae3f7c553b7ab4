// Stand-in for Minecraft's net.minecraft.nbt.ListTag (plain, for running the mod without the game).
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    @Override
    public byte getId() { return TAG_LIST; }
}
