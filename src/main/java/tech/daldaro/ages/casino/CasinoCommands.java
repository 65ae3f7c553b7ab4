/*
 * Adds a "casino" branch to the Ages root command through the AgesCommands extension hook. Players
 * reach rebuy, which rejects non-player sources and a casino that is not ready before handing off
 * to Casino.rebuy. Admins reach ledger, which prints the casino status, every live table's
 * description from CasinoBridge, and the live and owed totals kept in the saved Ages state. The
 * dev subtree is built only if Casino.present() holds when extend runs, and each dev leaf parses
 * its arguments and returns whatever the matching CasinoDev method returns.
 */
package tech.daldaro.ages.casino;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import tech.daldaro.ages.command.AgesCommands;
import tech.daldaro.ages.config.AgesConfig;
import tech.daldaro.ages.server.AgesServer;
import tech.daldaro.ages.state.AgesState;

/**
 * The {@code casino} subcommands: {@code rebuy} for players, {@code ledger} for admins, and,
 * only where the casino is present, the {@code dev} commands, gated on admin and the
 * config switch.
 */
public final class CasinoCommands implements AgesCommands.Extension {

    /**
     * Only queues an instance on the shared extension list; the branch is added when that list's
     * extend calls are made.
     */
    public static void register() {
        AgesCommands.EXTENSIONS.add(new CasinoCommands());
    }

    @Override
    public void extend(LiteralArgumentBuilder<CommandSourceStack> root, CommandBuildContext ctx) {
        // rebuy carries no requirement, so any source can reach it and the player check happens
        // inside the handler; ledger is limited by the admin predicate.
        LiteralArgumentBuilder<CommandSourceStack> casino = Commands.literal("casino")
                .then(Commands.literal("rebuy").executes(CasinoCommands::rebuy))
                .then(Commands.literal("ledger").requires(AgesCommands.admin()).executes(CasinoCommands::ledger));
        // The dev tree is decided once per build: if either mod is missing, none of the dev
        // literals exist in the tree at all.
        if (Casino.present()) {
            // The config switch is read inside the lambda each time the requirement is tested, so
            // it is not captured at build time; both it and the admin check must pass. The wallet
            // amount uses integer(0), so negative values fail at parse time, and getLoadedBlockPos
            // fails the command when the position is not loaded. The greedy "options" argument
            // consumes the rest of the input, which is why it is the last argument of start.
            casino.then(Commands.literal("dev")
                            .requires(AgesCommands.admin().and(s -> AgesConfig.CASINO_DEV_COMMANDS.get()))
                            .then(Commands.literal("fake").then(Commands.argument("name", StringArgumentType.word())
                                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                            .executes(c -> CasinoDev.fake(c, StringArgumentType.getString(c, "name"),
                                                    BlockPosArgument.getLoadedBlockPos(c, "pos"))))))
                            .then(Commands.literal("unfake").then(Commands.argument("name", StringArgumentType.word())
                                    .executes(c -> CasinoDev.unfake(c, StringArgumentType.getString(c, "name")))))
                            .then(Commands.literal("wallet").then(Commands.argument("name", StringArgumentType.word())
                                    .then(Commands.argument("c", IntegerArgumentType.integer(0))
                                            .executes(c -> CasinoDev.wallet(c, StringArgumentType.getString(c, "name"),
                                                    IntegerArgumentType.getInteger(c, "c"))))))
                            .then(Commands.literal("walletfull").then(Commands.argument("name", StringArgumentType.word())
                                    .executes(c -> CasinoDev.walletFull(c, StringArgumentType.getString(c, "name")))))
                            .then(Commands.literal("balance").then(Commands.argument("name", StringArgumentType.word())
                                    .executes(c -> CasinoDev.balance(c, StringArgumentType.getString(c, "name")))))
                            .then(Commands.literal("sit").then(Commands.argument("name", StringArgumentType.word())
                                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                            .executes(c -> CasinoDev.sit(c, StringArgumentType.getString(c, "name"),
                                                    BlockPosArgument.getLoadedBlockPos(c, "pos"))))))
                            .then(Commands.literal("stand").then(Commands.argument("name", StringArgumentType.word())
                                    .executes(c -> CasinoDev.stand(c, StringArgumentType.getString(c, "name")))))
                            .then(Commands.literal("start").then(Commands.argument("pos", BlockPosArgument.blockPos())
                                    .then(Commands.argument("game", StringArgumentType.word())
                                            .then(Commands.argument("options", StringArgumentType.greedyString())
                                                    .executes(c -> CasinoDev.start(c, BlockPosArgument.getLoadedBlockPos(c, "pos"),
                                                            StringArgumentType.getString(c, "game"),
                                                            StringArgumentType.getString(c, "options")))))))
                            .then(Commands.literal("act").then(Commands.argument("name", StringArgumentType.word())
                                    .then(Commands.argument("action", StringArgumentType.word())
                                            .executes(c -> CasinoDev.act(c, StringArgumentType.getString(c, "name"),
                                                    StringArgumentType.getString(c, "action"))))))
                            .then(Commands.literal("rebuy").then(Commands.argument("name", StringArgumentType.word())
                                    .executes(c -> CasinoDev.rebuy(c, StringArgumentType.getString(c, "name")))))
                            .then(Commands.literal("who").then(Commands.argument("pos", BlockPosArgument.blockPos())
                                    .executes(c -> CasinoDev.who(c, BlockPosArgument.getLoadedBlockPos(c, "pos")))))
                            .then(Commands.literal("login").then(Commands.argument("name", StringArgumentType.word())
                                    .executes(c -> CasinoDev.login(c, StringArgumentType.getString(c, "name")))))
                            .then(Commands.literal("seen").then(Commands.argument("name", StringArgumentType.word())
                                    .executes(c -> CasinoDev.seen(c, StringArgumentType.getString(c, "name")))))
                            .then(Commands.literal("cloth").then(Commands.argument("pos", BlockPosArgument.blockPos())
                                    .executes(c -> CasinoDev.cloth(c, BlockPosArgument.getLoadedBlockPos(c, "pos")))))
                            .then(Commands.literal("table").then(Commands.argument("pos", BlockPosArgument.blockPos())
                                    .executes(c -> CasinoDev.table(c, BlockPosArgument.getLoadedBlockPos(c, "pos"))))));
        }
        // Attached after the optional dev branch so the root receives the complete subtree.
        root.then(casino);
    }

    /**
     * Returns 1 once the request is handed on, not when the rebuy succeeds; CasinoBridge.rebuy may
     * still answer with a "not seated" message.
     */
    private static int rebuy(CommandContext<CommandSourceStack> c) {
        if (c.getSource().getEntity() instanceof ServerPlayer p) {
            // Checked here so the caller gets a failure message; Casino.rebuy itself would return
            // silently when the casino is not ready.
            if (!Casino.ready()) {
                c.getSource().sendFailure(Component.translatable("ages.casino.off"));
                return 0;
            }
            Casino.rebuy(p);
            return 1;
        }
        c.getSource().sendFailure(Component.literal("Players only."));
        return 0;
    }

    private static int ledger(CommandContext<CommandSourceStack> c) {
        MinecraftServer server = c.getSource().getServer();
        List<String> lines = new ArrayList<>();
        // Three outcomes: either mod missing gives the "missing" text, both mods present with the
        // config off gives "present, disabled", otherwise "on".
        lines.add("casino: " + (Casino.present() ? Casino.ready() ? "on" : "present, disabled"
                : "charta_casino or lightmanscurrency missing"));
        // CasinoBridge is only touched when both mods are loaded, matching the guard Casino keeps
        // on its other entry points.
        if (Casino.present()) {
            List<CasinoSession> sessions = CasinoBridge.sessions();
            // Pluralised by count: one session prints "1 live table", zero prints "0 live tables".
            lines.add(sessions.size() + " live table" + (sessions.size() == 1 ? "" : "s"));
            for (CasinoSession s : sessions) {
                lines.addAll(s.describe());
            }
        }
        // The totals come from the saved state, so they print even when the casino mods are absent
        // and held or owed balances remain.
        AgesState state = AgesServer.state(server);
        // The player counts are the sizes of the casinoLive and casinoOwed maps; only the owed
        // entries are listed one by one below.
        lines.add("live held " + CasinoLedger.liveTotal(server) + "c over "
                + state.casinoLive.size() + " players; owed " + CasinoLedger.owedTotal(server)
                + "c over " + state.casinoOwed.size());
        for (Map.Entry<UUID, Long> e : state.casinoOwed.entrySet()) {
            lines.add("  owed " + name(server, e.getKey()) + " " + e.getValue() + "c");
        }
        for (String l : lines) {
            // false keeps the lines from being broadcast to other operators; each lambda captures
            // its own line.
            c.getSource().sendSuccess(() -> Component.literal(l), false);
        }
        return 1;
    }

    /**
     * Falls back to the UUID text when the server has no profile cache or the cache holds no
     * profile for that player.
     */
    private static String name(MinecraftServer server, UUID uuid) {
        return server.getProfileCache() == null ? uuid.toString()
                : server.getProfileCache().get(uuid).map(p -> p.getName()).orElse(uuid.toString());
    }

}
