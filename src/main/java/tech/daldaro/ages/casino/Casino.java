package tech.daldaro.ages.casino;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

import tech.daldaro.ages.config.AgesConfig;

/**
 * The seam between Ages and the casino. Every entry point is guarded by the optional
 * dependencies (charta_casino and lightmanscurrency) being loaded.
 */
public final class Casino {

    private Casino() {}

    /**
     * Boxed so that null means not yet checked; the mod list is read once and then cached.
     */
    private static Boolean present;

    public static boolean present() {
        if (present == null) {
            // Both mods are needed; either one alone counts as absent.
            present = ModList.get().isLoaded("charta_casino") && ModList.get().isLoaded("lightmanscurrency");
        }
        return present;
    }

    /** Ready to take bets: present and switched on in the config. */
    public static boolean ready() {
        return present() && AgesConfig.CASINO_ENABLED.get();
    }

    public static void serverStarted(MinecraftServer server) {
        if (present()) {
            CasinoBridge.serverStarted(server);
        }
    }

    public static void serverStopping(MinecraftServer server) {
        if (present()) {
            CasinoBridge.serverStopping(server);
        }
    }

    public static void serverTick(MinecraftServer server, long tick) {
        // The bridge runs on every fifth server tick, four times a second.
        if (present() && tick % 5 == 0) {
            CasinoBridge.tick(server);
        }
    }

    /**
     * Only presence is checked here, not the config switch, so settling on login still happens
     * while the casino is disabled.
     */
    public static void loggedIn(ServerPlayer player) {
        if (present()) {
            CasinoLedger.settle(player);
        }
    }

    public static void rebuy(ServerPlayer player) {
        if (ready()) {
            CasinoBridge.rebuy(player);
        }
    }

}
