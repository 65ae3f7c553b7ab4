// Stand-in for Minecraft's net.minecraft.network.chat.ClickEvent (plain, for running the mod without the game).
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public enum Action {
        /**
         * Only two of the game's click actions exist here.
         */
        RUN_COMMAND, SUGGEST_COMMAND
    }
}
