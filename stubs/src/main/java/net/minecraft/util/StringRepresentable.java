// Stand-in for Minecraft's net.minecraft.util.StringRepresentable (plain, for running the mod without the game).
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
