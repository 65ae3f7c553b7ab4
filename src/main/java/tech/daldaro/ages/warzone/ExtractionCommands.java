/*
 * Adds an extraction branch to the shared Ages command tree. The bare command describes the
 * caller's own run. The player-argument form and the cashout, reset and zones literals each
 * require AgesCommands.admin(). Cashout settles the run through Extraction.cashOut exactly like
 * climbing out, while reset clears the session with no payout and no log entry.
 */
package tech.daldaro.ages.warzone;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Optional;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import tech.daldaro.ages.command.AgesCommands;
import tech.daldaro.ages.config.AgesConfig;
import tech.daldaro.ages.registry.AgesAttachments;
import tech.daldaro.ages.server.AgesServer;

/**
 * The {@code extraction} subcommands: show a run, and for admins cash a run
 * out, reset it, or list the warzones.
 */
public final class ExtractionCommands implements AgesCommands.Extension {
    /**
     * Each call adds another instance to AgesCommands.EXTENSIONS.
     */
    public static void register() {
        AgesCommands.EXTENSIONS.add(new ExtractionCommands());
    }

    @Override
    public void extend(LiteralArgumentBuilder<CommandSourceStack> root, CommandBuildContext ctx) {
        // The bare form needs a player source, since getPlayerOrException fails for the console.
        // The admin checks sit on the argument and literal nodes, so anyone can still view their
        // own run.
        root.then(Commands.literal("extraction")
                .executes(c -> show(c, c.getSource().getPlayerOrException()))
                .then(Commands.argument("player", EntityArgument.player())
                        .requires(AgesCommands.admin())
                        .executes(c -> show(c, EntityArgument.getPlayer(c, "player"))))
                .then(Commands.literal("cashout").requires(AgesCommands.admin())
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(c -> cashout(c, EntityArgument.getPlayer(c, "player")))))
                .then(Commands.literal("reset").requires(AgesCommands.admin())
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(c -> reset(c, EntityArgument.getPlayer(c, "player")))))
                .then(Commands.literal("zones").requires(AgesCommands.admin())
                        .executes(ExtractionCommands::zones)));
    }

    private static int show(CommandContext<CommandSourceStack> c, ServerPlayer player) {
        c.getSource().sendSuccess(() -> Extraction.describe(player), false);
        // The result is 1 when the player has a run and 0 otherwise.
        return Extraction.session(player).isPresent() ? 1 : 0;
    }

    private static int cashout(CommandContext<CommandSourceStack> c, ServerPlayer player) {
        Optional<ExtractionSession> session = Extraction.session(player);
        if (session.isEmpty()) {
            c.getSource().sendFailure(Component.literal(
                    player.getGameProfile().getName() + " has no run to cash out."));
            return 0;
        }
        // The how text records who forced the payout in the logged data.
        long marks = Extraction.cashOut(player, session.get(),
                "cashed out by " + c.getSource().getTextName());
        c.getSource().sendSuccess(() -> Component.literal("Cashed out " + marks + " marks for "
                + player.getGameProfile().getName() + "."), true);
        // The result is the marks paid, so 0 when the run paid nothing.
        return (int) marks;
    }

    private static int reset(CommandContext<CommandSourceStack> c, ServerPlayer player) {
        // A final HUD packet with below false goes out first, while the session still exists to
        // read. Without a run, nothing is sent, but the clear and the success message still
        // happen.
        Extraction.session(player).ifPresent(s -> Extraction.sendHud(player, s, false));
        AgesAttachments.set(player,
                AgesAttachments.get(player).withExtraction(Optional.empty()));
        c.getSource().sendSuccess(() -> Component.literal("Run reset for "
                + player.getGameProfile().getName() + " (nothing paid)."), true);
        return 1;
    }

    private static int zones(CommandContext<CommandSourceStack> c) {
        for (Warzones.Zone zone : Warzones.zones()) {
            c.getSource().sendSuccess(() -> Component.literal("warzone: " + zone.dimension()
                    + (zone.belowY() == Integer.MAX_VALUE
                    ? " (whole dimension)" : " below y " + zone.belowY())), false);
        }
        c.getSource().sendSuccess(() -> Component.literal("bands: mid at or below y "
                + AgesConfig.WARZONE_MID_Y.get() + ", deep at or below y "
                + AgesConfig.WARZONE_DEEP_Y.get() + "; cap "
                + Extraction.capFor(AgesServer.state(c.getSource().getServer()).currentAge)
                + " marks this age"), false);
        // The result is the number of zones listed; the band line is not counted.
        return Warzones.zones().size();
    }
}
