/*
 * Adds an admin-only "wheel" subcommand to the shared command root, with open, spin and pool
 * children and a bare form that reports status. Each handler calls into Wheel and returns a count
 * that becomes the command's integer result.
 */
package tech.daldaro.ages.wheel;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.time.Instant;
import java.time.ZoneId;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import tech.daldaro.ages.command.AgesCommands;
import tech.daldaro.ages.server.AgesServer;
import tech.daldaro.ages.tiers.Tier;

/**
 * Wheel administration: open the window, spin, show the pool, or show the
 * wheel's status.
 */
public final class WheelCommands implements AgesCommands.Extension {

    public static void register() {
        AgesCommands.EXTENSIONS.add(new WheelCommands());
    }

    @Override
    public void extend(LiteralArgumentBuilder<CommandSourceStack> root, CommandBuildContext ctx) {
        // The admin check sits on the wheel node, so every child inherits it; the outer executes
        // makes the bare command show status.
        root.then(Commands.literal("wheel").requires(AgesCommands.admin())
                .then(Commands.literal("open").executes(WheelCommands::open))
                .then(Commands.literal("spin").executes(WheelCommands::spin))
                .then(Commands.literal("pool").executes(WheelCommands::pool))
                .executes(WheelCommands::status));
    }

    private static int open(CommandContext<CommandSourceStack> c) {
        // The source's text name becomes the "by" value in the event log and Herald post; false
        // means the window was already open, giving result 0.
        boolean ok = Wheel.openWindow(c.getSource().getServer(), c.getSource().getTextName());
        if (!ok) c.getSource().sendFailure(Component.literal("The wheel window is already open."));
        return ok ? 1 : 0;
    }

    private static int spin(CommandContext<CommandSourceStack> c) {
        // Console and command-block sources pass null, so the spin is stored without a UUID and
        // announced as by "the Herald"; the spin runs whether or not a window is open.
        var spinner = c.getSource().getEntity() instanceof ServerPlayer p ? p : null;
        var winners = Wheel.spin(c.getSource().getServer(), spinner);
        c.getSource().sendSuccess(() -> Component.literal(
                "Spun: " + winners.stream().map(Tier::id).toList()), true);
        // Result is the number of tiers revealed, 0 for an empty pool.
        return winners.size();
    }

    private static int pool(CommandContext<CommandSourceStack> c) {
        var pool = Wheel.pool(c.getSource().getServer());
        c.getSource().sendSuccess(() -> Component.literal(
                "Wheel pool (" + pool.size() + "): "
                        + pool.stream().map(Tier::id).toList()), false);
        return pool.size();
    }

    private static int status(CommandContext<CommandSourceStack> c) {
        var server = c.getSource().getServer();
        var w = AgesServer.state(server).wheel;
        // Zero means Wheel.minute has not yet seeded the calendar; the time is shown in the system
        // zone, not the configured wheel timezone.
        String next = w.windowOpensAt() > 0
                ? Instant.ofEpochMilli(w.windowOpensAt()).atZone(ZoneId.systemDefault()).toString()
                : "unscheduled";
        c.getSource().sendSuccess(() -> Component.literal("Wheel: "
                + (w.windowOpen() ? "READY to spin" : "still")
                + "; next window " + next
                + "; " + w.spinsThisAge() + " spins this age"
                + "; " + w.history().size() + " in history"
                + "; " + AgesServer.state(server).wheelBlocks.size() + " wheel block(s)"), false);
        // Result is 1 while the window is open, otherwise 0.
        return w.windowOpen() ? 1 : 0;
    }
}
