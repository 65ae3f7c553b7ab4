// Stand-in for Minecraft's net.minecraft.server.level.ClientInformation (plain, for running the mod without the game).
package net.minecraft.server.level;

/**
 * Holds only four of the client options that Minecraft's ClientInformation record carries.
 */
public record ClientInformation(String language, int viewDistance, boolean chatColors, boolean allowsListing) {
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us", 2, true, false);
    }
}
