/*
 * Adds admin-only diagnostic and maintenance subcommands to the /ages command tree. register puts
 * one instance on AgesCommands.EXTENSIONS, and extend attaches the gates, stages, pmmo and
 * advancements branches to the root builder, each under the same admin requirement. Each executor
 * reads or acts on server state through AgesServer, KubeStages and KubeBridge, PmmoCaps,
 * AdvancementGate and RecipeStages, and reports in chat. It then returns a number (the current
 * age, a count, a cap or 1/0) as the command result.
 */
package tech.daldaro.ages.gates;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

import tech.daldaro.ages.command.AgesCommands;
import tech.daldaro.ages.integration.kubejs.KubeBridge;
import tech.daldaro.ages.integration.kubejs.KubeStages;
import tech.daldaro.ages.registry.AgesAttachments;
import tech.daldaro.ages.relic.Relics;
import tech.daldaro.ages.server.AgesServer;
import tech.daldaro.ages.state.AgesState;
import tech.daldaro.ages.tiers.AgeDef;
import tech.daldaro.ages.tiers.Gate;
import tech.daldaro.ages.tiers.Tier;

/**
 * The gate-related command block added to the {@code /ages} root.
 *
 * <pre>
 *   /ages gates                       the age table: what is open, what is held, what the tunables are
 *   /ages gates recipe <recipe_id>    why that recipe is open or not, and which tier lists it
 *   /ages stages push [player]        push KubeJS stages; no player means everybody online
 *   /ages stages show <player>        what stages a player carries right now
 *   /ages pmmo apply                  rewrite the PMMO skill cap now, without changing the age
 *   /ages advancements release <player>   release a player's held advancements
 *   /ages advancements held <player>      what is being held for a player, and what is held for everybody
 * </pre>
 *
 * Every command requires {@link AgesCommands#admin()}.
 */
public final class GateCommands implements AgesCommands.Extension {

    /**
     * Only queues an instance on AgesCommands.EXTENSIONS; nothing is attached to the command tree
     * until extend is called with the root builder.
     */
    public static void register() {
        AgesCommands.EXTENSIONS.add(new GateCommands());
    }

    @Override
    public void extend(LiteralArgumentBuilder<CommandSourceStack> root, CommandBuildContext ctx) {
        // The requirement sits on each top-level literal, so it covers every child beneath it;
        // gates alone prints the table, while gates recipe needs a resource id argument.
        root.then(Commands.literal("gates").requires(AgesCommands.admin())
                .executes(GateCommands::gates)
                .then(Commands.literal("recipe").then(Commands.argument("id", ResourceLocationArgument.id())
                        .executes(GateCommands::recipe))));

        // push has two executors: without an argument it passes null, which pushStages reads as
        // every online player; show always needs a player.
        root.then(Commands.literal("stages").requires(AgesCommands.admin())
                .then(Commands.literal("push").executes(c -> pushStages(c, null))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(c -> pushStages(c, EntityArgument.getPlayer(c, "player")))))
                .then(Commands.literal("show").then(Commands.argument("player", EntityArgument.player())
                        .executes(c -> showStages(c, EntityArgument.getPlayer(c, "player"))))));

        root.then(Commands.literal("pmmo").requires(AgesCommands.admin())
                .then(Commands.literal("apply").executes(GateCommands::pmmoApply)));

        // Both advancement branches take exactly one online player, resolved by EntityArgument
        // before the executor runs.
        root.then(Commands.literal("advancements").requires(AgesCommands.admin())
                .then(Commands.literal("release").then(Commands.argument("player", EntityArgument.player())
                        .executes(c -> release(c, EntityArgument.getPlayer(c, "player")))))
                .then(Commands.literal("held").then(Commands.argument("player", EntityArgument.player())
                        .executes(c -> held(c, EntityArgument.getPlayer(c, "player"))))));
    }

    /** The table of ages 1 to 4, marked open or ahead relative to the current age. */
    private static int gates(CommandContext<CommandSourceStack> c) {
        MinecraftServer server = c.getSource().getServer();
        // The current age sets the colour of every row and is also returned as the command's
        // result.
        int current = AgesServer.state(server).currentAge;
        for (int age = AgesState.MIN_AGE; age <= AgesState.MAX_AGE; age++) {
            AgeDef def = AgesServer.tables().age(age);
            // An age counts as open once the current age reaches it: with current age 2, ages up
            // to 2 print green as open and later ones red as ahead.
            boolean open = age <= current;
            ChatFormatting color = open ? ChatFormatting.GREEN : ChatFormatting.RED;
            // Optional tunables print as a dash when the age definition has none, so an age
            // without a pmmo cap shows '-' instead of failing.
            final String line = String.format("%s [%s] dimensions %s; held advancements %s; apotheosis %s; pmmo cap %s",
                    def.title(), open ? "open" : "ahead", def.dimensionsOpen(),
                    def.heldAdvancements(), def.apotheosisMaxTier().orElse("-"),
                    def.pmmoCap().map(String::valueOf).orElse("-"));
            c.getSource().sendSuccess(() -> Component.literal(line).withStyle(color), false);
        }
        // This counts recipes that carry stage requirements from the last RecipeStages load, not
        // recipes that are currently locked.
        final String extras = "Recipe stage requirements: " + RecipeStages.SERVER.all().size()
                + " recipes; KubeJS " + (KubeStages.available() ? "present" : "absent");
        c.getSource().sendSuccess(() -> Component.literal(extras), false);
        return current;
    }

    private static int recipe(CommandContext<CommandSourceStack> c) {
        MinecraftServer server = c.getSource().getServer();
        ResourceLocation id = ResourceLocationArgument.getId(c, "id");
        // Presence in the recipe manager decides the colour and the 1 or 0 result; the tier lookup
        // below runs whether or not the recipe is present.
        boolean present = server.getRecipeManager().byKey(id).isPresent();
        String why = "not in any tier's recipes";
        Gate.View view = AgesServer.view(server);
        // Only the first tier that lists the id is reported, because the loop breaks on a match;
        // its open or locked state comes from the same view used for the output check.
        for (Tier t : AgesServer.tables().tiers()) {
            if (t.recipes().contains(id)) {
                why = "listed by tier " + t.id() + " (age " + t.age() + ", "
                        + (Gate.isTierOpen(t, view) ? "open" : "locked") + ")";
                break;
            }
        }
        // Also check whether the recipe's output item is locked by a tier.
        Optional<RecipeHolder<?>> holder = server.getRecipeManager().byKey(id);
        // The output check is skipped for ids the manager does not know and for recipes whose
        // result stack is empty, leaving only the tier sentence.
        if (holder.isPresent()) {
            ItemStack out = holder.get().value().getResultItem(server.registryAccess());
            if (!out.isEmpty()) {
                // lockingTier looks the output item up in the server's index against the current
                // view; an empty result means no tier holds the item back, so the output is
                // reported open.
                Optional<Tier> locking = Gate.lockingTier(AgesServer.index(), view, out.getItem());
                why += locking.map(t -> "; output " + Relics.idOf(out.getItem())
                                + " is locked by " + t.id() + " (a leak: the sweep wraps it)")
                        .orElse("; output " + Relics.idOf(out.getItem()) + " is open");
            }
        }
        final String line = id + ": " + (present ? "PRESENT" : "ABSENT") + " in the recipe manager; " + why;
        c.getSource().sendSuccess(() -> Component.literal(line)
                .withStyle(present ? ChatFormatting.GREEN : ChatFormatting.RED), false);
        return present ? 1 : 0;
    }

    private static int pushStages(CommandContext<CommandSourceStack> c, ServerPlayer target) {
        // Without KubeJS the command fails with result 0 and nothing is pushed, whether one player
        // or everyone was asked for.
        if (!KubeStages.available()) {
            c.getSource().sendFailure(Component.literal("KubeJS is not loaded; no stages to push."));
            return 0;
        }
        if (target != null) {
            KubeBridge.push(target);
        } else {
            KubeBridge.pushAll(c.getSource().getServer());
        }
        // The true flag also sends the success message to other operators, as vanilla does for
        // commands that change state.
        c.getSource().sendSuccess(() -> Component.literal("Stages pushed to "
                + (target != null ? target.getGameProfile().getName() : "everyone online") + "."), true);
        return 1;
    }

    private static int showStages(CommandContext<CommandSourceStack> c, ServerPlayer target) {
        // Stage names are sorted only for the message; the result is their count, so a player with
        // no stages returns 0.
        Set<String> all = KubeStages.all(target);
        c.getSource().sendSuccess(() -> Component.literal(target.getGameProfile().getName()
                + " stages (" + all.size() + "): " + String.join(", ", all.stream().sorted().toList())), false);
        return all.size();
    }

    private static int pmmoApply(CommandContext<CommandSourceStack> c) {
        MinecraftServer server = c.getSource().getServer();
        // The cap is read here only to fail with a message when the current age has none; applyNow
        // looks it up again itself before writing.
        Optional<Integer> cap = PmmoCaps.currentCap(server);
        if (cap.isEmpty()) {
            c.getSource().sendFailure(Component.literal("The current age file has no pmmo_cap."));
            return 0;
        }
        PmmoCaps.applyNow(server);
        c.getSource().sendSuccess(() -> Component.literal("Wrote maxLevel " + cap.get()
                + " to config/pmmo/skills.json; run /reload to apply."), true);
        // The written cap becomes the result; the file change only takes effect after a reload, as
        // the message says.
        return cap.get();
    }

    private static int release(CommandContext<CommandSourceStack> c, ServerPlayer target) {
        // The count returned by AdvancementGate is used both in the message and as the command
        // result.
        int n = AdvancementGate.release(target);
        c.getSource().sendSuccess(() -> Component.literal("Released " + n + " held advancements for "
                + target.getGameProfile().getName() + "."), true);
        return n;
    }

    private static int held(CommandContext<CommandSourceStack> c, ServerPlayer target)
            throws CommandSyntaxException {
        // This is the player's own held set from their attachment; the second message shows what
        // AdvancementGate holds server-wide, separate from this player.
        Set<ResourceLocation> held = AgesAttachments.get(target).heldAdvancements();
        c.getSource().sendSuccess(() -> Component.literal(target.getGameProfile().getName() + " holds "
                + held.size() + " advancements: " + String.join(", ", held.stream()
                .map(ResourceLocation::toString).toList())), false);
        // And what is held right now for everyone.
        c.getSource().sendSuccess(() -> Component.literal("Held right now for everyone: "
                + AdvancementGate.heldNow(c.getSource().getServer())), false);
        // Only the player's count is returned; the server-wide line does not affect the result.
        return held.size();
    }
}
