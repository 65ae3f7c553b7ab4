// Stand-in for Minecraft's net.minecraft.server.level.ServerBossEvent (plain, for running the mod without the game).
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.world.BossEvent;

// A boss bar shown to a set of players; every change goes out to them as a packet.
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    private void send(ServerPlayer p, String operation, String detail) {
        if (p.connection != null) p.connection.send(new ClientboundBossEventPacket(getId(), operation, detail));
    }

    private void broadcast(String operation, String detail) {
        for (ServerPlayer p : List.copyOf(players)) send(p, operation, detail);
    }

    @Override
    public void setName(Component name) {
        // Only the plain text is compared, so a name that differs just in style sends no packet
        // here. The game compares the whole Component and sends one.
        boolean changed = !name.getString().equals(getName().getString());
        super.setName(name);
        if (changed) broadcast("name", "\"" + name.getString() + "\"");
    }

    @Override
    public void setProgress(float progress) {
        if (progress == getProgress()) return;
        super.setProgress(progress);
        broadcast("progress", String.format(Locale.ROOT, "%.2f", progress));
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player)) send(player, "add", "\"" + getName().getString() + "\" "
                + String.format(Locale.ROOT, "%.2f", getProgress()) + " " + getColor().getName() + " " + getOverlay().getName());
    }

    public void removeAllPlayers() {
        for (ServerPlayer p : List.copyOf(players)) send(p, "remove", "");
        players.clear();
    }
}
