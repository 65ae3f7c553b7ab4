// Stand-in for Minecraft's net.minecraft.advancements.DisplayInfo (plain, for running the mod without the game).
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

public class DisplayInfo {
    private final Component title;
    private final boolean announceChat;

    public DisplayInfo(Component title, boolean announceChat) {
        this.title = title;
        this.announceChat = announceChat;
    }

    public Component getTitle() { return title; }

    public boolean shouldAnnounceChat() { return announceChat; }
}
