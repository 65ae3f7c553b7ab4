/*
 * Adds an admin-only "counter" branch to the /ages command tree, with get, add and set for
 * server-scope and player-scope named counters. register() puts an instance on
 * AgesCommands.EXTENSIONS, and extend then attaches the branch to the root it is handed. Reads go
 * through Counters. Server writes go through the AgesState from AgesServer, and player writes
 * replace the player's PlayerData attachment. Each add or set is recorded with EventLog and echoed
 * to the sender.
 */
package tech.daldaro.ages.counters;

import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import tech.daldaro.ages.command.AgesCommands;
import tech.daldaro.ages.log.EventLog;
import tech.daldaro.ages.registry.AgesAttachments;
import tech.daldaro.ages.server.AgesServer;
import tech.daldaro.ages.state.AgesState;
import tech.daldaro.ages.state.PlayerData;

/**
 * /ages counter get|add|set: admin commands for the named server and player counters.
 */
public final class CounterCommands implements AgesCommands.Extension {

    public static void register() {
        AgesCommands.EXTENSIONS.add(new CounterCommands());
    }

    @Override
    public void extend(LiteralArgumentBuilder<CommandSourceStack> root, CommandBuildContext ctx) {
        // The admin requirement sits on the "counter" node, so every get, add and set below it is
        // hidden from and refused to anyone who fails it.
        LiteralArgumentBuilder<CommandSourceStack> counter = Commands.literal("counter").requires(AgesCommands.admin());

        // The get commands end in a greedyString key, so the key may contain spaces and must be
        // the last argument.
        counter.then(Commands.literal("get")
                .then(Commands.literal("server")
                        .then(Commands.argument("key", StringArgumentType.greedyString())
                                .executes(CounterCommands::getServer)))
                .then(Commands.literal("player")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("key", StringArgumentType.greedyString())
                                        .executes(CounterCommands::getPlayer)))));

        // Unlike get, add uses string() for the key: one unquoted word or a quoted string.
        // Otherwise the key would swallow the n argument that follows it.
        counter.then(Commands.literal("add")
                .then(Commands.literal("server")
                        .then(Commands.argument("key", StringArgumentType.string())
                                .then(Commands.argument("n", LongArgumentType.longArg())
                                        .executes(c -> addServer(c, false)))))
                .then(Commands.literal("player")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("key", StringArgumentType.string())
                                        .then(Commands.argument("n", LongArgumentType.longArg())
                                                .executes(c -> addPlayer(c, false)))))));

        // Set uses the same handlers as add with set=true.
        counter.then(Commands.literal("set")
                .then(Commands.literal("server")
                        .then(Commands.argument("key", StringArgumentType.string())
                                .then(Commands.argument("n", LongArgumentType.longArg())
                                        .executes(c -> addServer(c, true)))))
                .then(Commands.literal("player")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("key", StringArgumentType.string())
                                        .then(Commands.argument("n", LongArgumentType.longArg())
                                                .executes(c -> addPlayer(c, true)))))));

        root.then(counter);
    }

    private static int getServer(CommandContext<CommandSourceStack> c) {
        // The greedy argument takes the rest of the line, so trimming removes any trailing spaces
        // before the lookup.
        String key = StringArgumentType.getString(c, "key").trim();
        long v = Counters.server(c.getSource().getServer(), key);
        c.getSource().sendSuccess(() -> Component.literal("server " + key + " = " + v), false);
        // The command result must be an int, so large counters are clamped. A value of 5000000000
        // returns Integer.MAX_VALUE, while the chat line still shows the full long.
        return (int) Math.min(Integer.MAX_VALUE, v);
    }

    /**
     * EntityArgument.getPlayer throws CommandSyntaxException when the selector does not resolve to
     * exactly one player, and Brigadier reports that to the sender.
     */
    private static int getPlayer(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = EntityArgument.getPlayer(c, "player");
        String key = StringArgumentType.getString(c, "key").trim();
        long v = Counters.player(p, key);
        c.getSource().sendSuccess(() -> Component.literal(
                p.getGameProfile().getName() + " " + key + " = " + v), false);
        return (int) Math.min(Integer.MAX_VALUE, v);
    }

    private static int addServer(CommandContext<CommandSourceStack> c, boolean set) {
        String key = StringArgumentType.getString(c, "key");
        long n = LongArgumentType.getLong(c, "n");
        AgesState state = AgesServer.state(c.getSource().getServer());
        // With a counter at 5 and n = 3, add stores 8 and set stores 3. A negative n with add
        // lowers the counter.
        state.setCounter(key, set ? n : state.counter(key) + n);
        EventLog.event(c.getSource().getServer(), "counter", Map.of(
                "scope", "server", "key", key, "value", state.counter(key),
                "by", c.getSource().getTextName()));
        // The true flag also relays this feedback to other operators and the server log; the get
        // replies pass false and go only to the sender.
        c.getSource().sendSuccess(() -> Component.literal("server " + key + " = " + state.counter(key)), true);
        return 1;
    }

    private static int addPlayer(CommandContext<CommandSourceStack> c, boolean set) throws CommandSyntaxException {
        ServerPlayer p = EntityArgument.getPlayer(c, "player");
        String key = StringArgumentType.getString(c, "key");
        long n = LongArgumentType.getLong(c, "n");
        PlayerData data = AgesAttachments.get(p);
        // The value is worked out from the PlayerData read just above, so the logged and echoed
        // value is exactly what was stored.
        long value = set ? n : data.counter(key) + n;
        // The result of withCounter is written back through AgesAttachments.set rather than
        // changed in place on data here.
        AgesAttachments.set(p, data.withCounter(key, value));
        // A player add also counts toward the server total; a set does not.
        if (!set) {
            // Goes through Counters.addServer, whereas the server commands write through AgesState
            // directly. After a player set, the server total no longer has to match the sum of the
            // player adds.
            Counters.addServer(c.getSource().getServer(), key, n);
        }
        EventLog.event(c.getSource().getServer(), "counter", Map.of(
                "scope", "player", "player", p.getGameProfile().getName(),
                "key", key, "value", value, "by", c.getSource().getTextName()));
        c.getSource().sendSuccess(() -> Component.literal(
                p.getGameProfile().getName() + " " + key + " = " + value), true);
        return 1;
    }
}
