// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (plain, for running the mod without the game).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.entity.player.Player;

// What the player is shown (chat, action bar, titles, sounds, boss bars) goes out as packets through its connection.
public class ServerPlayer extends Player implements CommandSource {
    // Where the host fires NeoForge's PlayerTickEvent.Pre and Post.
    public interface Hooks {
        default void tickStart(ServerPlayer player) {}
        default void tickEnd(ServerPlayer player) {}
    }

    public static Hooks hooks = new Hooks() {};

    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private final PlayerAdvancements advancements;
    private final ServerStatsCounter stats;
    private ClientInformation clientInformation;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.advancements = new PlayerAdvancements(server, this);
        this.stats = new ServerStatsCounter(server,
                server.getWorldPath(new LevelResource("stats")).resolve(profile.getId() + ".json").toFile());
        this.clientInformation = clientInformation;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    @Override
    public MinecraftServer getServer() { return server; }

    public PlayerAdvancements getAdvancements() { return advancements; }

    public ServerStatsCounter getStats() { return stats; }

    @Override
    public void awardStat(Stat<?> stat, int amount) {
        super.awardStat(stat, amount);
        stats.increment(this, stat, amount);
    }

    public ClientInformation clientInformation() { return clientInformation; }

    public void updateOptions(ClientInformation info) { this.clientInformation = info; }

    @Override
    public void tick() {
        hooks.tickStart(this);
        tickCount++;
        super.tick();
        hooks.tickEnd(this);
    }

    @Override
    public boolean setGameMode(GameType mode) {
        boolean changed = super.setGameMode(mode);
        gameMode.changeGameModeForPlayer(mode);
        return changed;
    }

    @Override
    public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    @Override
    public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    /**
     * Any op gets level 4 and everyone else gets 0, while the game uses the permission level
     * stored with the player's op entry.
     */
    @Override
    protected int getPermissionLevel() { return server.getPlayerList().isOp(getGameProfile()) ? 4 : 0; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), serverLevel(), getPermissionLevel(),
                getName().getString(), getDisplayName(), server, this);
    }

    @Override
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean overlay) {
        // The message is sent whenever a connection exists, while the game first checks the
        // client's chat visibility setting and drops messages that setting hides.
        if (connection != null) connection.send(new ClientboundSystemChatPacket(message, overlay));
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (connection != null) connection.send(new ClientboundSoundPacket(sound.getLocation().toString(), source.getName(), volume, pitch));
    }

    // Moves the player, into another level when it is not its own.
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) {
            stopRiding();
            level.addFreshEntity(this);
            setLevel(level);
        }
        // Only the server-side position changes and no teleport packet is sent, unlike the game,
        // which tells the client of the move.
        moveTo(x, y, z, yRot, xRot);
        if (connection != null) connection.resetPosition();
    }

    public boolean hasDisconnected() { return disconnected; }

    public void disconnect() {
        disconnected = true;
        ejectPassengers();
        stopRiding();
    }
}
