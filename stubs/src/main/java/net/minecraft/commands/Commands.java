// Stand-in for Minecraft's net.minecraft.commands.Commands (plain, for running the mod without the game).
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger("Commands");
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // The one vanilla command the mod's messages point at: re-read the selected packs.
        dispatcher.register(literal("reload").requires(s -> s.hasPermission(2)).executes(c -> {
            CommandSourceStack s = c.getSource();
            s.sendSuccess(() -> Component.literal("Reloading!"), true);
            s.getServer().getPackRepository().reload();
            // Minecraft also adds newly found packs that the world has not disabled; this stub
            // reloads with the current selection only.
            s.getServer().reloadResources(s.getServer().getPackRepository().getSelectedIds()).exceptionally(t -> {
                LOGGER.warn("Failed to execute reload", t);
                s.sendFailure(Component.literal("Reload failed, keeping old data"));
                return null;
            });
            return 0;
        }));
        dispatcher.register(literal("scoreboard").requires(s -> s.hasPermission(2)).then(literal("objectives")
                .then(literal("list").executes(c -> {
                    var objectives = c.getSource().getServer().getScoreboard().getObjectives();
                    StringBuilder line = new StringBuilder(objectives.isEmpty() ? "There are no objectives"
                            : "There are " + objectives.size() + " objective(s):");
                    for (var o : objectives) line.append(" [").append(o.getDisplayName().getString()).append("]");
                    c.getSource().sendSuccess(() -> Component.literal(line.toString()), false);
                    return objectives.size();
                }))));
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    // Runs a command line (a leading slash is dropped); errors go to the source with the input position.
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(dispatcher.parse(command, source));
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                String where = (cursor > 10 ? "..." : "") + e.getInput().substring(Math.max(0, cursor - 10), cursor)
                        + e.getInput().substring(cursor) + "<--[HERE]";
                // Minecraft greys this line and lets a click put the command back in the chat box;
                // here it is plain text.
                source.sendFailure(Component.literal(where));
            }
        } catch (Exception e) {
            LOGGER.error("Command exception: /{}", command, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: "
                    + (e.getMessage() == null ? e.getClass().getName() : e.getMessage())));
        }
    }
}
