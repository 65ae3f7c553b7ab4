// Stand-in for Minecraft's net.minecraft.client.Minecraft (plain, for running the mod without the game).
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

import org.jetbrains.annotations.Nullable;

// The local client: its font, its player and level (set by the host) and its HUD layers.
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    /**
     * Here gui is a LayeredDraw; in Minecraft it is a Gui.
     */
    public final LayeredDraw gui = new LayeredDraw();
    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;

    public static Minecraft getInstance() { return INSTANCE; }
}
