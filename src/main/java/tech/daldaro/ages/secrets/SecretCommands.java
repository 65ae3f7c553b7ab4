/*
 * Adds an admin-only "secrets" command branch whose handlers read and drive the shared
 * Secrets.SERVER instance. reload and validate both re-parse the secret files and report problems,
 * list prints each loaded secret, test fires one on demand, and letter gives a player a sealed
 * letter item. register puts an instance in AgesCommands.EXTENSIONS, and extend attaches the
 * branch to the root builder it is handed.
 */
package tech.daldaro.ages.secrets;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import tech.daldaro.ages.command.AgesCommands;
import tech.daldaro.ages.counters.Counters;
import tech.daldaro.ages.relic.RelicEvents;

/** ages secrets - reload, validate, list, test and letter. */
public final class SecretCommands implements AgesCommands.Extension {

    /**
     * Each call adds another instance to the list, so calling it twice would add the branch twice.
     */
    public static void register() {
        AgesCommands.EXTENSIONS.add(new SecretCommands());
    }

    @Override
    public void extend(LiteralArgumentBuilder<CommandSourceStack> root, CommandBuildContext ctx) {
        // The requires check sits on the "secrets" literal, so it gates every subcommand beneath
        // it. For test, the player argument is optional and its absence arrives as
        // Optional.empty(). For letter, both id and player must be given before anything executes.
        root.then(Commands.literal("secrets")
                .requires(AgesCommands.admin())
                .then(Commands.literal("reload").executes(SecretCommands::reload))
                .then(Commands.literal("validate").executes(SecretCommands::validate))
                .then(Commands.literal("list").executes(SecretCommands::list))
                .then(Commands.literal("test")
                        .then(Commands.argument("id", StringArgumentType.string())
                                .suggests(SecretCommands::ids)
                                .executes(c -> test(c, Optional.empty()))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(c -> test(c, Optional.of(
                                                EntityArgument.getPlayer(c, "player")))))))
                .then(Commands.literal("letter")
                        .then(Commands.argument("id", StringArgumentType.string())
                                .suggests(SecretCommands::ids)
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(SecretCommands::letter)))));
    }

    /**
     * Suggests every loaded id wrapped in double quotes, because StringArgumentType.string() also
     * accepts a quoted phrase, so ids with characters an unquoted word rejects still parse when
     * picked from the list.
     */
    private static CompletableFuture<Suggestions> ids(CommandContext<CommandSourceStack> c,
                                                      SuggestionsBuilder b) {
        return SharedSuggestionProvider.suggest(
                Secrets.SERVER.all().keySet().stream().map(s -> "\"" + s + "\""), b);
    }

    /**
     * The command result is the number of armed secrets. The summary line goes to other admins as
     * well (broadcast flag true), while each problem line goes only to the caller.
     */
    private static int reload(CommandContext<CommandSourceStack> c) {
        int n = Secrets.SERVER.reload(c.getSource().getServer());
        c.getSource().sendSuccess(() -> Component.literal(
                "Secrets: " + n + " armed from " + Secrets.dir() + ", "
                        + Secrets.SERVER.problems().size() + " problems."), true);
        // problems() is read after reload has replaced it, so these are the problems of this
        // reload, not an earlier one.
        for (String p : Secrets.SERVER.problems()) {
            c.getSource().sendSuccess(() -> Component.literal("  " + p)
                    .withStyle(ChatFormatting.YELLOW), false);
        }
        return n;
    }

    /**
     * This is not a dry run: it replaces the loaded secrets exactly as reload does. It returns the
     * problem count, so 0 means every file loaded.
     */
    private static int validate(CommandContext<CommandSourceStack> c) {
        Secrets.SERVER.reload(c.getSource().getServer());
        List<String> problems = Secrets.SERVER.problems();
        if (problems.isEmpty()) {
            c.getSource().sendSuccess(() -> Component.literal("Secrets: clean ("
                    + Secrets.SERVER.all().size() + " armed).")
                    .withStyle(ChatFormatting.GREEN), false);
        }
        for (String p : problems) {
            c.getSource().sendSuccess(() -> Component.literal("  " + p)
                    .withStyle(ChatFormatting.YELLOW), false);
        }
        return problems.size();
    }

    /**
     * Each line reads like "id [scope] counter >= threshold ages [..]". Server-scoped secrets also
     * show their current counter value, e.g. " (now 12)". Player-scoped ones have no single value,
     * so the -1 placeholder is never printed.
     */
    private static int list(CommandContext<CommandSourceStack> c) {
        MinecraftServer server = c.getSource().getServer();
        for (Secret s : Secrets.SERVER.all().values()) {
            long value = s.isServer() ? Counters.server(server, s.counter()) : -1;
            String line = "%s [%s] %s >= %d ages %s%s".formatted(s.id(), s.scope(),
                    s.counter(), s.threshold(), s.ages(),
                    s.isServer() ? " (now " + value + ")" : "");
            c.getSource().sendSuccess(() -> Component.literal(line), false);
        }
        return Secrets.SERVER.all().size();
    }

    /**
     * Calls the fire methods directly with value -1, skipping the due check and the fire-count
     * updates that evaluation performs. For a server secret the optional player only becomes the
     * logged finder, or null. For a player secret with no player named, getPlayerOrException
     * throws when the command runs from a non-player source such as the console.
     */
    private static int test(CommandContext<CommandSourceStack> c, Optional<ServerPlayer> player)
            throws CommandSyntaxException {
        String id = StringArgumentType.getString(c, "id");
        Optional<Secret> s = Secrets.SERVER.get(id);
        if (s.isEmpty()) {
            c.getSource().sendFailure(Component.literal("No such secret: " + id));
            return 0;
        }
        MinecraftServer server = c.getSource().getServer();
        if (s.get().isServer()) {
            Secrets.SERVER.fireServer(server, s.get(), -1, player.orElse(null));
        } else {
            ServerPlayer p = player.isPresent() ? player.get()
                    : c.getSource().getPlayerOrException();
            Secrets.SERVER.firePlayer(server, s.get(), p, -1);
        }
        c.getSource().sendSuccess(() -> Component.literal(
                "Fired " + id + " (test; the once flag was not consumed)."), true);
        return 1;
    }

    /**
     * The id is used as typed and is not checked against the loaded secrets; Secrets.found, which
     * handles a read letter, logs a warning for unknown ids.
     */
    private static int letter(CommandContext<CommandSourceStack> c)
            throws CommandSyntaxException {
        String id = StringArgumentType.getString(c, "id");
        ServerPlayer p = EntityArgument.getPlayer(c, "player");
        RelicEvents.give(p, SealedLetterItem.of(id));
        c.getSource().sendSuccess(() -> Component.literal("Gave "
                + p.getGameProfile().getName() + " the sealed letter for " + id + "."), true);
        return 1;
    }
}
