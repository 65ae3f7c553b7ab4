package tech.daldaro.ages.casino;

import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.Stat;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.connection.ConnectionType;

import tech.daldaro.ages.Ages;

/**
 * A {@link ServerPlayer} with no human behind it, for the casino dev commands.
 *
 * <p>It is a real entity that can occupy a seat. Chat messages are captured instead of being
 * sent, and its connection sits on an {@link EmbeddedChannel} with every packet dropped.
 */
public final class CasinoFakePlayer extends ServerPlayer {
    /** Everything this fake was told, newest last. */
    public final List<String> seen = new ArrayList<>();

    /**
     * The connection is swapped for a Sink after the superclass constructor runs, so everything
     * sent through `connection` afterwards is dropped.
     */
    public CasinoFakePlayer(ServerLevel level, GameProfile profile) {
        super(level.getServer(), level, profile, ClientInformation.createDefault());
        this.connection = new Sink(this);
    }

    /** Captures the message and logs it instead of sending it. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        // The list keeps growing until the dev `seen` command drains it.
        seen.add(message.getString());
        Ages.LOG.info("[casino-dev] {} sees: {}", getGameProfile().getName(), message.getString());
    }

    /** Skips the player tick entirely. */
    @Override
    public void tick() {
    }

    /** Stats are not tracked for fakes. */
    @Override
    public void awardStat(Stat<?> stat, int amount) {
    }

    /** Fakes cannot be hurt. */
    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return true;
    }

    /** Fakes never harm other players. */
    @Override
    public boolean canHarmPlayer(Player other) {
        return false;
    }

    /** Dying does nothing. */
    @Override
    public void die(DamageSource source) {
    }

    /**
     * Client option updates are ignored, so the fake keeps the default ClientInformation.
     */
    @Override
    public void updateOptions(ClientInformation info) {
    }

    /** Swallows every packet. */
    private static final class Sink extends ServerGamePacketListenerImpl {
        Sink(CasinoFakePlayer player) {
            super(player.server, connection(), player,
                    new CommonListenerCookie(player.getGameProfile(), 0, ClientInformation.createDefault(),
                            false, ConnectionType.NEOFORGE));
        }

        /**
         * The connection faces the client, and the EmbeddedChannel gives it a channel without a
         * socket.
         */
        private static Connection connection() {
            Connection c = new Connection(PacketFlow.CLIENTBOUND);
            new EmbeddedChannel(c); // attaches the connection to an in-memory channel
            return c;
        }

        /**
         * Drops every packet, so nothing is ever written to the channel.
         */
        @Override
        public void send(Packet<?> packet) {
        }

        /** Nothing to read. */
        @Override
        public void tick() {
        }

        /** Sends nothing. */
        @Override
        public void resetPosition() {
        }
    }
}
