/*
 * Adds admin-only Brigadier subcommands to the shared Ages root: relic inspection and forced
 * sweeps, plus granting, revoking and listing per-player grants. Grant and revoke follow the same
 * order: store the changed player data, write an event-log entry, then sweep the player through
 * RelicEvents.sweepPlayer so held items are re-evaluated against the new data straight away. Each
 * handler's return value is its command result: stacks changed for sweeps, grants listed for the
 * listing, 1 for success and 0 for a reported failure.
 */
package tech.daldaro.ages.relic;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

import tech.daldaro.ages.command.AgesCommands;
import tech.daldaro.ages.log.EventLog;
import tech.daldaro.ages.registry.AgesAttachments;
import tech.daldaro.ages.state.Grant;
import tech.daldaro.ages.state.PlayerData;

/**
 * The relic and grant command trees, contributed through {@link AgesCommands#EXTENSIONS}.
 * {@code relic ...} inspects and enforces; the other trees manage {@link Grant}s.
 */
public final class RelicCommands implements AgesCommands.Extension {
    /**
     * Each call adds one more instance to the shared extension list.
     */
    public static void register() {
        AgesCommands.EXTENSIONS.add(new RelicCommands());
    }

    @Override
    public void extend(LiteralArgumentBuilder<CommandSourceStack> root, CommandBuildContext ctx) {
        // Every tree carries its own admin requirement, so permission is checked per literal;
        // sweep has no executes of its own and needs the player argument.
        root.then(Commands.literal("relic")
                .requires(AgesCommands.admin())
                .then(Commands.literal("inspect").executes(RelicCommands::inspect))
                .then(Commands.literal("unwrap-all").executes(RelicCommands::unwrapAll))
                .then(Commands.literal("sweep")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(c -> sweep(c, EntityArgument.getPlayer(c, "player"))))));

        // The count argument is optional and integer(1) rejects zero and negatives; leaving it out
        // stores an empty cap, which the grants listing prints with no cap suffix.
        root.then(Commands.literal("grant")
                .requires(AgesCommands.admin())
                .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("item", ItemArgument.item(ctx))
                                .executes(c -> grant(c, Optional.empty()))
                                .then(Commands.argument("count", IntegerArgumentType.integer(1))
                                        .executes(c -> grant(c, Optional.of(IntegerArgumentType.getInteger(c, "count"))))))));

        root.then(Commands.literal("revoke")
                .requires(AgesCommands.admin())
                .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("item", ItemArgument.item(ctx))
                                .executes(RelicCommands::revoke))));

        root.then(Commands.literal("grants")
                .requires(AgesCommands.admin())
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(RelicCommands::grants)));
    }

    // --- relic ---------------------------------------------------------------------------

    private static int inspect(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Throws when the source is not a player, for example the console, so inspect only works
        // in game.
        ServerPlayer player = c.getSource().getPlayerOrException();
        var held = player.getMainHandItem();
        var w = Relics.wrapped(held);
        // A held stack with no wrapped data is reported as a failure naming the held item's id.
        if (w.isEmpty()) {
            c.getSource().sendFailure(Component.literal(
                    "Not holding a relic (" + Relics.idOf(held.getItem()) + ")."));
            return 0;
        }
        var wrapped = w.get();
        // held.getCount() is the size of the relic stack, while wrapped.item().getCount() is the
        // count stored inside the wrapper, so the two numbers can differ.
        c.getSource().sendSuccess(() -> Component.literal(String.format(
                "Relic x%d wraps %s x%d, tier %s (age %d), key %d, wrapped at %d",
                held.getCount(), Relics.idOf(wrapped.item().getItem()), wrapped.item().getCount(),
                wrapped.tier(), wrapped.age(), wrapped.key(), wrapped.wrappedAt())), false);
        return 1;
    }

    private static int unwrapAll(CommandContext<CommandSourceStack> c) {
        int n = 0;
        for (ServerPlayer p : c.getSource().getServer().getPlayerList().getPlayers()) {
            n += RelicEvents.sweepPlayer(p, "admin");
        }
        // The lambda below needs an effectively final value, and n is reassigned in the loop, so
        // the sum is copied first.
        int total = n;
        c.getSource().sendSuccess(() -> Component.literal("Swept every online player: " + total
                + " stacks changed (offline players sweep at login)."), true);
        return n;
    }

    private static int sweep(CommandContext<CommandSourceStack> c, ServerPlayer target) {
        // Returns 0 for a target the creative bypass exempts, so the message then reports 0 stacks
        // changed.
        int n = RelicEvents.sweepPlayer(target, "admin");
        c.getSource().sendSuccess(() -> Component.literal("Swept " + target.getGameProfile().getName()
                + ": " + n + " stacks changed."), true);
        return n;
    }

    // --- grant ---------------------------------------------------------------------------

    private static int grant(CommandContext<CommandSourceStack> c, Optional<Integer> count)
            throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(c, "player");
        Item item = ItemArgument.getItem(c, "item").getItem();
        ResourceLocation id = Relics.idOf(item);
        // The source records who issued the grant as "admin:" plus the sender's name, and the
        // timestamp is epoch milliseconds.
        Grant grant = new Grant(count,
                "admin:" + c.getSource().getTextName(), System.currentTimeMillis());
        // Read, modify, write: the new data from withGrant is stored before the sweep below, so
        // the sweep sees the grant.
        AgesAttachments.set(target, AgesAttachments.get(target).withGrant(id, grant));
        EventLog.event(c.getSource().getServer(), "grant", Map.of(
                "player", target.getGameProfile().getName(),
                "item", id.toString(), "source", grant.source()));
        // The sweep's change count is ignored here; "grant" becomes the source of any relic events
        // it logs.
        RelicEvents.sweepPlayer(target, "grant");
        c.getSource().sendSuccess(() -> Component.translatable("ages.grant.given",
                target.getDisplayName(), id.toString()).withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int revoke(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(c, "player");
        Item item = ItemArgument.getItem(c, "item").getItem();
        ResourceLocation id = Relics.idOf(item);
        PlayerData data = AgesAttachments.get(target);
        // Revoking a grant the player lacks fails with 0 and leaves both the data and the event
        // log untouched.
        if (!data.hasGrant(id)) {
            c.getSource().sendFailure(Component.literal(target.getGameProfile().getName()
                    + " has no grant for " + id));
            return 0;
        }
        AgesAttachments.set(target, data.withoutGrant(id));
        EventLog.event(c.getSource().getServer(), "revoke", Map.of(
                "player", target.getGameProfile().getName(),
                "item", id.toString(), "by", c.getSource().getTextName()));
        // Runs after the grant is removed, so the player's items are evaluated against data
        // without it.
        RelicEvents.sweepPlayer(target, "revoke");
        c.getSource().sendSuccess(() -> Component.translatable("ages.grant.revoked",
                target.getDisplayName(), id.toString()).withStyle(ChatFormatting.YELLOW), true);
        return 1;
    }

    private static int grants(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(c, "player");
        PlayerData data = AgesAttachments.get(target);
        // Sends a header line, then one line per grant; the result is the grant count, so a player
        // with none returns 0.
        c.getSource().sendSuccess(() -> Component.literal(target.getGameProfile().getName()
                + ": " + data.grants().size() + " grants, joined in age " + data.joinedAge()), false);
        data.grants().forEach((id, g) -> c.getSource().sendSuccess(() -> Component.literal(
                "  " + id + " (" + g.source()
                        + g.countCap().map(n -> ", cap " + n).orElse("") + ")"), false));
        return data.grants().size();
    }
}
