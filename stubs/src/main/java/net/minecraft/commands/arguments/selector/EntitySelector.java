// Stand-in for Minecraft's net.minecraft.commands.arguments.selector.EntitySelector (plain, for running the mod without the game).
package net.minecraft.commands.arguments.selector;

import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

// A player name, or @p (nearest in the source's level), @a (everyone), @s (the source's player).
public record EntitySelector(char kind, @Nullable String playerName) {
    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        if (kind == 0) {
            ServerPlayer p = source.getServer().getPlayerList().getPlayerByName(playerName);
            return p == null ? List.of() : List.of(p);
        }
        if (kind == 's') return source.getEntity() instanceof ServerPlayer self ? List.of(self) : List.of();
        List<ServerPlayer> all = source.getServer().getPlayerList().getPlayers();
        if (kind == 'a') return all.stream().filter(p -> !p.isRemoved()).toList();
        // Any other kind, even @r, gets the nearest player; Minecraft's @r picks at random.
        Vec3 at = source.getPosition();
        return all.stream().filter(p -> !p.isRemoved() && p.level() == source.getLevel())
                .min(Comparator.comparingDouble(p -> p.distanceToSqr(at.x, at.y, at.z))).map(List::of).orElse(List.of());
    }
}
