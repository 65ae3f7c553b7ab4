/*
 * Builds the /ages command tree each time commands are registered: the fixed subcommands first,
 * then whatever each entry in EXTENSIONS adds, then one dispatcher registration. Handlers read and
 * change the shared AgesState from AgesServer, and age and preview changes go through AgeTurn,
 * whose returned futures carry the success replies. Repair and the AgeTurn listener set up in the
 * static block share the static keep: repair fills it before starting a turn, the listener runs
 * and clears it in beforeReload, and repair clears it again once setAge returns.
 */
package tech.daldaro.ages.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import tech.daldaro.ages.Ages;
import tech.daldaro.ages.ascension.Ascension;
import tech.daldaro.ages.ascension.Vote;
import tech.daldaro.ages.herald.Herald;
import tech.daldaro.ages.log.EventLog;
import tech.daldaro.ages.server.AgeTurn;
import tech.daldaro.ages.server.AgesServer;
import tech.daldaro.ages.server.Kits;
import tech.daldaro.ages.state.AgesState;
import tech.daldaro.ages.state.VoteState;
import tech.daldaro.ages.tiers.AgeDef;
import tech.daldaro.ages.tiers.Tier;

/**
 * The {@code /ages} command root. Features add their subcommands through {@link #EXTENSIONS};
 * this class holds the ones that belong to no single feature: the status, the age, the vote,
 * previews, age kits and observers.
 */
@EventBusSubscriber(modid = "daldaro")
public final class AgesCommands {

    private AgesCommands() {
    }

    /** A contributor to the {@code /ages} tree. */
    public interface Extension {
        /**
         * Runs before the dispatcher registers root, so anything added under root becomes part of
         * the same /ages tree; ctx is passed through for arguments that need it.
         */
        void extend(LiteralArgumentBuilder<CommandSourceStack> root, CommandBuildContext ctx);
    }

    /** Filled by the features' {@code register()} during mod construction. */
    public static final List<Extension> EXTENSIONS = new ArrayList<>();

    /** What a repair keeps; put back by the first listener step of its turn. */
    private static Runnable keep;

    static {
        // Registered once, when the class initializes, so one listener serves every turn; for an
        // ordinary turn keep is null and it does nothing.
        AgeTurn.addListener(new AgeTurn.Listener() {
            @Override
            public void beforeReload(MinecraftServer server, int fromAge, int toAge) {
                // Running keep and then nulling it means a repair's saved values are restored at
                // most once, at the first beforeReload after they were set.
                if (keep != null) keep.run();
                keep = null;
            }
        });
    }

    /** Operators (permission level 2) and the console. */
    public static Predicate<CommandSourceStack> admin() {
        // Used in requires(...), so a source without level 2 neither sees nor can run the guarded
        // subcommand.
        return s -> s.hasPermission(2);
    }

    @SubscribeEvent
    static void registerCommands(RegisterCommandsEvent event) {
        // The tree is rebuilt from scratch on every registration event, so EXTENSIONS is read
        // afresh each time.
        register(event.getDispatcher(), event.getBuildContext());
    }

    /** Build the whole tree and register it. */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext ctx) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("ages")
                .executes(AgesCommands::status);

        // The integer argument is bounded to MIN_AGE..MAX_AGE, so an out-of-range age fails at
        // parse time and setAge never sees it.
        root.then(Commands.literal("age")
                .executes(AgesCommands::status)
                .then(Commands.literal("set").requires(admin())
                        .then(Commands.argument("age", IntegerArgumentType.integer(AgesState.MIN_AGE, AgesState.MAX_AGE))
                                .executes(c -> setAge(c, IntegerArgumentType.getInteger(c, "age")))))
                .then(Commands.literal("repair").requires(admin())
                        .executes(AgesCommands::repair)));

        // Casting yes or no needs no permission; only forcing a vote open is admin-only.
        root.then(Commands.literal("vote")
                .then(Commands.literal("yes").executes(c -> vote(c, true)))
                .then(Commands.literal("no").executes(c -> vote(c, false)))
                .then(Commands.literal("open").requires(admin())
                        .executes(AgesCommands::openVote)));

        // A greedy string takes the rest of the input, spaces included; suggestions come from the
        // tiers loaded when they are asked for.
        root.then(Commands.literal("preview").requires(admin())
                .then(Commands.literal("open")
                        .then(Commands.argument("tier", StringArgumentType.greedyString())
                                .suggests(AgesCommands::tierIds)
                                .executes(c -> preview(c, true))))
                .then(Commands.literal("close")
                        .then(Commands.argument("tier", StringArgumentType.greedyString())
                                .suggests(AgesCommands::tierIds)
                                .executes(c -> preview(c, false)))));

        // FounderCommands adds "kit founder" under a "kit" literal too; same-named literal
        // children merge into one node.
        root.then(Commands.literal("kit").requires(admin())
                .then(Commands.literal("age")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(AgesCommands::ageKit))));

        // Observers are stored as UUIDs in AgesState.observers, which ActivePlayers subtracts from
        // the active set.
        root.then(Commands.literal("observer").requires(admin())
                .then(Commands.literal("add")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(c -> observer(c, true))))
                .then(Commands.literal("remove")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(c -> observer(c, false)))));

        for (Extension e : EXTENSIONS) {
            // Each extension is isolated: one that throws is logged and skipped, and the later
            // extensions still run.
            try {
                e.extend(root, ctx);
            } catch (RuntimeException ex) {
                Ages.LOG.error("/ages extension {} failed to build", e.getClass().getSimpleName(), ex);
            }
        }
        // Registered once, after every extension has had its turn, so the whole tree goes in as
        // one node.
        dispatcher.register(root);
    }

    // ---- status ----

    private static int status(CommandContext<CommandSourceStack> c) {
        MinecraftServer server = c.getSource().getServer();
        AgesState state = AgesServer.state(server);
        AgeDef def = AgesServer.age(server);
        long now = System.currentTimeMillis();
        // Whole days since the age opened, rounded down: opened 36 hours ago gives 1, shown as
        // "day 2". An unset opening time (0) shows day 1.
        long days = state.ageOpenedAt > 0 ? (now - state.ageOpenedAt) / 86_400_000L : 0;

        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal(def.title() + " (day " + (days + 1) + ")").withStyle(ChatFormatting.GOLD));
        if (!state.openPreviews.isEmpty()) {
            lines.add(Component.literal("Open previews: " + String.join(", ", state.openPreviews)));
        }
        VoteState v = state.vote;
        if (v.isOpen()) {
            // Rounded down and floored at 0, so a window already past its closing time reads "0h"
            // rather than negative.
            long hours = Math.max(0, (v.closesAt() - now) / 3_600_000L);
            lines.add(Component.literal("The ascension vote is open: " + v.yes().size() + " yes, "
                    + v.no().size() + " no, of " + v.activeSnapshot().size() + "; closes in " + hours + "h.")
                    .withStyle(ChatFormatting.YELLOW));
        } else if (v.nextRetryAt() > now) {
            // Rounded up, so 90 minutes left gives (5,400,000 + 3,599,999) / 3,600,000 = 2h, and
            // any remaining time shows at least 1h.
            long hours = (v.nextRetryAt() - now + 3_599_999L) / 3_600_000L;
            lines.add(Component.literal("The last vote failed; it may reopen in " + hours + "h.")
                    .withStyle(ChatFormatting.GRAY));
        }
        String progress = AgesServer.progressLine;
        if (!progress.isEmpty()) {
            lines.add(Component.literal(progress).withStyle(ChatFormatting.AQUA));
        }
        // A non-negative step is the breadcrumb of an interrupted turn; a negative value means no
        // turn is pending.
        if (state.turnInProgressStep >= 0) {
            lines.add(Component.literal("A turn to age " + state.turnInProgressTarget + " stopped at step "
                    + state.turnInProgressStep + "; run /ages age repair.").withStyle(ChatFormatting.RED));
        }
        for (Component line : lines) {
            c.getSource().sendSuccess(() -> line, false);
        }
        // The command's result value is the current age.
        return state.currentAge;
    }

    // ---- the age ----

    private static int setAge(CommandContext<CommandSourceStack> c, int age) {
        CommandSourceStack source = c.getSource();
        MinecraftServer server = source.getServer();
        String by = source.getTextName();
        int from = AgesServer.state(server).currentAge;
        source.sendSuccess(() -> Component.literal("Setting the age: " + from + " -> " + age + "..."), true);
        // The completion message waits for the turn's future, so it reports the age after the turn
        // has finished.
        AgeTurn.setAge(server, age, "admin", by).thenRun(() -> source.sendSuccess(() ->
                Component.literal("The age is now " + AgesServer.age(server).title() + ".")
                        .withStyle(ChatFormatting.GOLD), true));
        // Returns the requested age at once, before the turn completes.
        return age;
    }

    /**
     * Finish a turn a crash or stop interrupted. The turn's breadcrumb says where it was:
     * before step 2 the new age was never written, so the turn runs again in full; from step 2
     * the age is written, so the turn runs again at the same age (listeners, reload, sync, state
     * file) keeping the age's opening time, previews, vote and wheel, and the announcement and
     * Herald post it never made follow.
     */
    private static int repair(CommandContext<CommandSourceStack> c) {
        CommandSourceStack source = c.getSource();
        MinecraftServer server = source.getServer();
        AgesState state = AgesServer.state(server);
        if (state.turnInProgressStep < 0) {
            source.sendSuccess(() -> Component.literal("No age turn is in progress; nothing to repair."), false);
            return 0;
        }
        int step = state.turnInProgressStep;
        // The target is clamped into the valid age range before it is compared or passed to
        // setAge.
        int target = AgesState.clampAge(state.turnInProgressTarget);
        // Both conditions are needed: a step of 2 or more with a different current age still
        // counts as unwritten. For example, step 1 gives written false, so keep stays null and the
        // turn runs as a fresh one.
        boolean written = state.currentAge == target && step >= 2;
        // Opening time, previews, vote and wheel are captured now, before the re-run writes the
        // age, so keep can put the pre-crash values back.
        long openedAt = state.ageOpenedAt;
        List<String> previews = List.copyOf(state.openPreviews);
        VoteState vote = state.vote;
        var wheel = state.wheel;
        String by = source.getTextName();
        EventLog.event(server, "age_repair", Map.of("step", step, "target", target,
                "age_written", written, "by", by));
        Ages.LOG.info("[repair] finishing the turn to age {} (interrupted at step {})", target, step);

        if (written) {
            // The re-run must not restart the age: its clock, previews, vote and wheel stay. They go
            // back right after the turn writes the age, before any listener, reload or sync reads them.
            keep = () -> {
                state.ageOpenedAt = openedAt;
                state.openPreviews.addAll(previews);
                state.setVote(vote);
                state.setWheel(wheel);
            };
        }
        // keep must already be set when setAge is called, because the listener reads it during the
        // turn.
        var turn = AgeTurn.setAge(server, target, "repair", by);
        // Cleared once setAge returns, so a later, unrelated turn never restores this repair's
        // values.
        keep = null;
        turn.thenRun(() -> {
            // The breadcrumb step decides what the interrupted turn still owed. Steps up to 7
            // missed both the chat line and the Herald post; step 8 missed only the post; from
            // step 9 on, neither is repeated.
            if (written && step <= 8) {
                AgeDef def = AgesServer.tables().age(target);
                if (step <= 7) {
                    server.getPlayerList().broadcastSystemMessage(
                            Component.translatable("ages.turn.chat", def.title()), false);
                }
                Herald.post(server, "age_turned", def.title() + " has begun.",
                        Map.of("age", target, "name", def.name(), "title", def.title(),
                                "source", "repair", "interrupted_step", step));
            }
            source.sendSuccess(() -> Component.literal("Repaired: the turn to "
                    + AgesServer.tables().age(target).title() + " is complete.")
                    .withStyle(ChatFormatting.GOLD), true);
        });
        return 1;
    }

    // ---- the vote ----

    private static int vote(CommandContext<CommandSourceStack> c, boolean yes) throws CommandSyntaxException {
        // Throws for a source that is not a player, such as the console, so only players can vote.
        ServerPlayer player = c.getSource().getPlayerOrException();
        Component reply = Vote.cast(player, yes);
        c.getSource().sendSuccess(() -> reply, false);
        return 1;
    }

    private static int openVote(CommandContext<CommandSourceStack> c) {
        MinecraftServer server = c.getSource().getServer();
        AgesState state = AgesServer.state(server);
        // The failure text separates only two cases: an already open vote, or else the last age.
        boolean opened = Vote.open(server, VoteState.Reason.ADMIN, c.getSource().getTextName());
        if (!opened) {
            c.getSource().sendFailure(Component.literal(state.vote.isOpen()
                    ? "A vote is already open."
                    : "No vote: the server is in the last age."));
            return 0;
        }
        // Recomputed right away so the progress line and objective say the vote is open.
        Ascension.recompute(server, false);
        c.getSource().sendSuccess(() -> Component.literal("Vote opened."), true);
        return 1;
    }

    // ---- previews ----

    private static CompletableFuture<Suggestions> tierIds(CommandContext<CommandSourceStack> c,
                                                         SuggestionsBuilder b) {
        return SharedSuggestionProvider.suggest(AgesServer.tables().tiers().stream().map(Tier::id), b);
    }

    private static int preview(CommandContext<CommandSourceStack> c, boolean open) {
        MinecraftServer server = c.getSource().getServer();
        // The greedy argument may carry trailing spaces, so the id is trimmed before it is matched
        // against tier ids.
        String tier = StringArgumentType.getString(c, "tier").trim();
        if (AgesServer.tables().tiers().stream().noneMatch(t -> t.id().equals(tier))) {
            c.getSource().sendFailure(Component.literal("No such tier: " + tier));
            return 0;
        }
        boolean isOpen = AgesServer.state(server).openPreviews.contains(tier);
        // Opening an open preview or closing a closed one is refused without starting a turn.
        if (isOpen == open) {
            c.getSource().sendFailure(Component.literal("Preview " + tier + " is already "
                    + (open ? "open." : "closed.")));
            return 0;
        }
        CommandSourceStack source = c.getSource();
        // The preview change goes through AgeTurn, and the reply is sent only once its future
        // completes.
        AgeTurn.setPreview(server, tier, open, "admin", source.getTextName())
                .thenRun(() -> source.sendSuccess(() -> Component.literal(
                        "Preview " + tier + (open ? " opened." : " closed.")), true));
        return 1;
    }

    // ---- kits and observers ----

    private static int ageKit(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(c, "player");
        // The result is the number of stacks given; 0 covers both an age with no kit loot table
        // and a roll that produced nothing.
        int n = Kits.give(target, true);
        String title = AgesServer.age(c.getSource().getServer()).title();
        if (n == 0) {
            c.getSource().sendFailure(Component.literal("No kit given: " + title
                    + " names no kit loot table, or it rolled nothing."));
            return 0;
        }
        c.getSource().sendSuccess(() -> Component.literal("Age kit (" + title + "): " + n + " stacks to "
                + target.getGameProfile().getName() + "."), true);
        return n;
    }

    private static int observer(CommandContext<CommandSourceStack> c, boolean add) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(c, "player");
        MinecraftServer server = c.getSource().getServer();
        AgesState state = AgesServer.state(server);
        String name = target.getGameProfile().getName();
        // Set add and remove report whether anything changed, which catches a duplicate add or the
        // removal of a non-observer.
        boolean changed = add ? state.observers.add(target.getUUID()) : state.observers.remove(target.getUUID());
        if (!changed) {
            c.getSource().sendFailure(Component.literal(name + (add ? " is already" : " is not") + " an observer."));
            return 0;
        }
        // Marks the saved data dirty so the observer change is persisted with the world.
        state.setDirty();
        EventLog.event(server, add ? "observer_added" : "observer_removed",
                Map.of("player", name, "uuid", target.getStringUUID(), "by", c.getSource().getTextName()));
        // Observers leave the active count, so the progress moves.
        Ascension.recompute(server, false);
        // Written after the recompute, so the state file reflects the updated observers.
        AgesServer.writeStateFile(server);
        c.getSource().sendSuccess(() -> Component.literal(name + (add
                ? " is now an observer and no longer counts as active."
                : " is no longer an observer.")), true);
        return 1;
    }
}
