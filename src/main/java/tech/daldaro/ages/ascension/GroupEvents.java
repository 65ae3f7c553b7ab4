/*
 * Adds an admin-only "event" branch to the ages command that grants or revokes an age-scoped event
 * id, either in the server-wide set or in chosen players' credit, and lists the server-wide set.
 * register must run so the instance joins AgesCommands.EXTENSIONS, whose extend call receives the
 * root literal. Grant and revoke share one handler. It builds an "age/event" key, applies the
 * change, and acts further only if something actually changed: it logs the change, announces
 * grants through the Herald and chat, and confirms to the sender. A server-wide change pushes
 * every player through KubeBridge, while a player change pushes only the players whose credit
 * changed.
 */
package tech.daldaro.ages.ascension;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import tech.daldaro.ages.command.AgesCommands;
import tech.daldaro.ages.herald.Herald;
import tech.daldaro.ages.integration.kubejs.KubeBridge;
import tech.daldaro.ages.log.EventLog;
import tech.daldaro.ages.registry.AgesAttachments;
import tech.daldaro.ages.server.AgesServer;
import tech.daldaro.ages.state.AgesState;
import tech.daldaro.ages.state.PlayerData;

/**
 * {@code /ages event grant|revoke <age> <event_id> [players]} and
 * {@code /ages event list}.
 *
 * Without targets the event is recorded server-wide in
 * {@code AgesState.serverEvents}; with targets it is added to or removed from
 * each player's event credit.
 */
public final class GroupEvents implements AgesCommands.Extension {

    public static void register() {
        AgesCommands.EXTENSIONS.add(new GroupEvents());
    }

    /** Credit key: the age, then the event id. */
    public static String key(int age, String eventId) {
        // For age 2 and "first_flight" this gives "2/first_flight". The same string is stored in
        // serverEvents and in player credit, and is shown with an "event:" prefix.
        return age + "/" + eventId;
    }

    /** The human event name: `ages.event.<id>` when the pack translates it,
        otherwise the id prettified. */
    public static String name(String eventId) {
        String key = "ages.event." + eventId;
        if (Language.getInstance().has(key)) {
            return Language.getInstance().getOrDefault(key);
        }
        // The fallback splits on underscores, skips empty pieces and upper-cases the first letter
        // of each piece, so "first__flight_" becomes "First Flight". An empty id yields an empty
        // name.
        StringBuilder sb = new StringBuilder();
        for (String w : eventId.split("_")) {
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return sb.toString();
    }

    @Override
    public void extend(LiteralArgumentBuilder<CommandSourceStack> root, CommandBuildContext ctx) {
        // Grant and revoke have the same shape: an age bounded by MIN_AGE..MAX_AGE, a single-word
        // event id and an optional players selector. The boolean chooses add or remove, and a null
        // collection means server-wide scope. The admin requirement on "event" covers all three
        // subcommands.
        root.then(Commands.literal("event").requires(AgesCommands.admin())
                .then(Commands.literal("grant").then(Commands.argument("age", IntegerArgumentType.integer(AgesState.MIN_AGE, AgesState.MAX_AGE))
                        .then(Commands.argument("event_id", StringArgumentType.word())
                                .executes(c -> grant(c, null, true))
                                .then(Commands.argument("players", EntityArgument.players())
                                        .executes(c -> grant(c, EntityArgument.getPlayers(c, "players"), true))))))
                .then(Commands.literal("revoke").then(Commands.argument("age", IntegerArgumentType.integer(AgesState.MIN_AGE, AgesState.MAX_AGE))
                        .then(Commands.argument("event_id", StringArgumentType.word())
                                .executes(c -> grant(c, null, false))
                                .then(Commands.argument("players", EntityArgument.players())
                                        .executes(c -> grant(c, EntityArgument.getPlayers(c, "players"), false))))))
                .then(Commands.literal("list").executes(GroupEvents::list)));
    }

    private static int grant(CommandContext<CommandSourceStack> c, Collection<ServerPlayer> players,
                             boolean grant) throws CommandSyntaxException {
        MinecraftServer server = c.getSource().getServer();
        int age = IntegerArgumentType.getInteger(c, "age");
        // Lower-casing with Locale.ROOT puts "Flight" and "flight" on one key whatever the server
        // locale is.
        String eventId = StringArgumentType.getString(c, "event_id").toLowerCase(Locale.ROOT);
        String key = key(age, eventId);
        String name = name(eventId);
        String by = c.getSource().getTextName();

        AgesState state = AgesServer.state(server);
        List<String> names = new ArrayList<>();
        boolean changed;
        if (players == null) {
            // Set add and remove report whether membership changed, and that result drives the
            // no-op check below. setDirty and pushAll run even when nothing changed.
            changed = grant ? state.serverEvents.add(key) : state.serverEvents.remove(key);
            state.setDirty();
            KubeBridge.pushAll(server);
        } else {
            changed = false;
            for (ServerPlayer p : players) {
                PlayerData data = AgesAttachments.get(p);
                boolean has = data.eventCredit().contains(key);
                // Skipping players who are already in the desired state keeps names limited to the
                // players actually changed. changed becomes true once any one of them changes.
                if (grant == has) continue; // already in the desired state
                // PlayerData is replaced through withEvent or withoutEvent and written back with
                // set, not mutated in place.
                AgesAttachments.set(p, grant ? data.withEvent(key) : data.withoutEvent(key));
                KubeBridge.push(p);
                names.add(p.getGameProfile().getName());
                changed = true;
            }
        }
        // Report a no-op as a failure instead of claiming success.
        if (!changed) {
            c.getSource().sendFailure(Component.literal("Nothing changed: event:" + key
                    + (grant ? " was already granted" : " was not granted")
                    + (players == null ? " server-wide." : " to those players.")));
            // A result of 0 makes the command count as failed.
            return 0;
        }

        String scope = players == null ? "server" : String.join(", ", names);
        // The same map goes to the event log and the Herald. "players" is an empty list for
        // server-wide changes, and "stage" carries the prefixed key.
        Map<String, Object> data = Map.of(
                "age", age, "event", eventId, "name", name,
                "scope", players == null ? "server" : "players",
                "players", names, "by", by, "stage", "event:" + key);
        EventLog.event(server, grant ? "event_granted" : "event_revoked", data);

        // Grants are announced through the Herald and in chat; revokes are only logged.
        if (grant) {
            // A pack translation for "ages.event.granted" is used as a format string, with the
            // event name as its one argument. Without it the text reads "<name> is recognized.".
            // Grants to players also append the names of the players who changed.
            String text = Language.getInstance().has("ages.event.granted")
                    ? String.format(Language.getInstance().getOrDefault("ages.event.granted"), name)
                    : name + " is recognized.";
            if (players != null) text += " (" + scope + ")";
            Herald.post(server, "event_granted", text, data);
            server.getPlayerList().broadcastSystemMessage(
                    Component.literal(text).withStyle(ChatFormatting.GOLD), false);
        }
        // For example: "Revoked event:2/first_flight (First Flight) server-wide.".
        String line = (grant ? "Granted" : "Revoked") + " " + "event:" + key + " (" + name + ") "
                + (players == null ? "server-wide" : "for " + scope) + ".";
        // Passing true lets the feedback also reach other operators, as vanilla admin commands do.
        c.getSource().sendSuccess(() -> Component.literal(line), true);
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> c) {
        MinecraftServer server = c.getSource().getServer();
        AgesState state = AgesServer.state(server);
        c.getSource().sendSuccess(() -> Component.literal("Server-wide events (" + state.serverEvents.size()
                + "): " + String.join(", ", state.serverEvents.stream().map(k -> "event:" + k).toList())), false);
        // The command result is the number of server-wide events. Player credits are not counted.
        return state.serverEvents.size();
    }
}
