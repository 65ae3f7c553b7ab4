/*
 * Adds two admin-only branches to the shared ages command root: one records, shows or clears a
 * market square kept in the saved ages state, and one hands a chosen player a kit read from a JSON
 * config file. Recording or clearing the square marks the state dirty and rewrites the state
 * snapshot file, so readers of that file see the change at once. The kit path reads the file,
 * writing a placeholder first if none exists, and turns each entry into registry items split into
 * legal stack sizes. Bad entries are collected as problems rather than thrown, and any item still
 * locked for the current age gets a grant before it is given.
 */
package tech.daldaro.ages.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;

import tech.daldaro.ages.Ages;
import tech.daldaro.ages.command.AgesCommands;
import tech.daldaro.ages.herald.Herald;
import tech.daldaro.ages.log.EventLog;
import tech.daldaro.ages.registry.AgesAttachments;
import tech.daldaro.ages.relic.RelicEvents;
import tech.daldaro.ages.relic.Relics;
import tech.daldaro.ages.state.AgesState;
import tech.daldaro.ages.state.Grant;
import tech.daldaro.ages.state.MarketSquare;
import tech.daldaro.ages.state.PlayerData;
import tech.daldaro.ages.tiers.Gate;

/**
 * What founding needs that is not an age turn: {@code /ages market} (record, show or clear
 * the market square) and {@code /ages kit founder} (give the founder's kit).
 *
 * <p>The kit is read from a config file; an unknown item id is a reported miss, never a
 * crash. The first read writes a labelled placeholder.
 */
public final class FounderCommands implements AgesCommands.Extension {
  /**
   * Pretty printing keeps the placeholder kit file readable for hand editing.
   */
  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

  /** Register with the command tree. */
  public static void register() {
    AgesCommands.EXTENSIONS.add(new FounderCommands());
  }

  /**
   * Resolved on every call from the loader's config directory.
   */
  public static Path kitFile() {
    return FMLPaths.CONFIGDIR.get().resolve("ages").resolve("founder-kit.json");
  }

  @Override
  public void extend(LiteralArgumentBuilder<CommandSourceStack> root,
                                   CommandBuildContext ctx) {
    // Bare market shows the square; a width outside 8 to 512 is rejected by the argument type
    // before here runs.
    root.then(Commands.literal("market").requires(AgesCommands.admin())
      .executes(FounderCommands::show)
      // The square around the player, 64 wide unless a width is given.
      .then(Commands.literal("here").executes(c -> here(c, MarketSquare.DEFAULT_WIDTH))
        .then(Commands.argument("width", IntegerArgumentType.integer(8, 512))
          .executes(c -> here(c, IntegerArgumentType.getInteger(c, "width")))))
      .then(Commands.literal("clear").executes(FounderCommands::clear)));
    // Only the form with a player argument executes, so the kit command needs a target.
    root.then(Commands.literal("kit").requires(AgesCommands.admin())
      .then(Commands.literal("founder")
        .then(Commands.argument("player", EntityArgument.player())
          .executes(FounderCommands::founderKit))));
  }

  /** Record the square centred on the player. */
  private static int here(CommandContext<CommandSourceStack> c, int width) throws CommandSyntaxException {
    // Fails for console or command-block sources, since the square is centred on the caller's own
    // position.
    ServerPlayer player = c.getSource().getPlayerOrException();
    MinecraftServer server = player.server;
    BlockPos at = player.blockPosition();
    // The dimension is stored with the position, so the same coordinates in another dimension make
    // a different square.
    MarketSquare square = new MarketSquare(player.level().dimension().location(), at, width);
    AgesState state = AgesServer.state(server);
    // Replaces any earlier square; setDirty persists it, and the state file is rewritten now
    // rather than at the next turn.
    state.market = Optional.of(square);
    state.setDirty();
    AgesServer.writeStateFile(server);
    // The same describe map feeds both the event log and the herald post.
    Map<String, Object> data = square.describe();
    EventLog.event(server, "market_recorded", data);
    Herald.post(server, "market_recorded",
        "The market square is marked at " + at.getX() + ", " + at.getY() + ", " + at.getZ()
            + " (" + width + " wide).", data);
    c.getSource().sendSuccess(
        () -> Component.literal("Market square recorded: " + square.summary()).withStyle(ChatFormatting.GOLD),
        true);
    return 1;
  }

  private static int show(CommandContext<CommandSourceStack> c) {
    Optional<MarketSquare> m = AgesServer.state(c.getSource().getServer()).market;
    c.getSource().sendSuccess(
        () -> Component.literal(m.map(sq -> "Market square: " + sq.summary())
            .orElse("No market square recorded; stand on it and run /ages market here.")),
        false);
    // Returns 0 when no square is recorded, so command conditions can test for its absence.
    return m.isPresent() ? 1 : 0;
  }

  private static int clear(CommandContext<CommandSourceStack> c) {
    AgesState state = AgesServer.state(c.getSource().getServer());
    // Succeeds even when nothing was recorded.
    state.market = Optional.empty();
    state.setDirty();
    AgesServer.writeStateFile(c.getSource().getServer());
    c.getSource().sendSuccess(() -> Component.literal("Market square cleared."), true);
    return 1;
  }

  // --- the kit -------------------------------------------------------------------------

  /** The kit as stacks, writing the placeholder on first read. Problems are collected. */
  public static List<ItemStack> founderKit(List<String> problems) {
    Path file = kitFile();
    List<ItemStack> out = new ArrayList<>();
    try {
      // Only a missing file is created; an existing file, even empty or malformed, is never
      // overwritten and instead fails into the catch below.
      if (!Files.exists(file)) {
        Files.createDirectories(file.getParent());
        Files.writeString(file, GSON.toJson(placeholder()), StandardCharsets.UTF_8);
        Ages.LOG.info("[kit] wrote the placeholder founder kit to {}", file);
      }
      JsonElement root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
      // Accepts an object with an items array or a bare array; an object without items yields null
      // and the loop throws, reported as an unreadable file.
      JsonArray items = root.isJsonObject()
          ? root.getAsJsonObject().getAsJsonArray("items") : root.getAsJsonArray();
      for (JsonElement el : items) {
        JsonObject o = el.getAsJsonObject();
        // A malformed id parses to null and becomes an unknown-item problem; a missing count means
        // one.
        ResourceLocation id = ResourceLocation.tryParse(o.get("item").getAsString());
        int count = o.has("count") ? o.get("count").getAsInt() : 1;
        Optional<Item> item = id == null ? Optional.empty() : BuiltInRegistries.ITEM.getOptional(id);
        // The bad entry is skipped and later entries are still read.
        if (item.isEmpty()) { problems.add("unknown item " + o.get("item").getAsString()); continue; }
        // Split into legal stacks: unstackable gear must not arrive as a stack of two.
        while (count > 0) {
          // For example, 100 signs with a stack limit of 16 become six stacks of 16 and one of 4;
          // a count of 5 for an unstackable item becomes five stacks of 1; a count of zero or less
          // adds nothing.
          int n = Math.min(count, item.get().getDefaultMaxStackSize());
          out.add(new ItemStack(item.get(), n));
          count -= n;
        }
      }
    } catch (IOException | RuntimeException e) {
      // A failure partway through stops the loop, but stacks built before it are still returned.
      problems.add("cannot read " + file + ": " + e.getMessage());
    }
    return out;
  }

  /** The placeholder written on first read. */
  private static JsonObject placeholder() {
    JsonObject root = new JsonObject();
    root.addProperty("_note", "The founder's kit (decision 2026-09-11-spawn-by-hand): what the founder places on night one. Seat 8 owns this list; unknown item ids are skipped and reported by /ages kit founder.");
    JsonArray items = new JsonArray();
    // Each row is an item id and a count; the casts below depend on that shape.
    Object[][] rows = {
        {"ages:wheel", 1}, {"lightmanscurrency:vending_machine", 2},
        {"lightmanscurrency:display_case", 4}, {"lightmanscurrency:slot_machine", 1},
        {"waystones:waystone", 2}, {"minecraft:oak_sign", 16},
        {"minecraft:oak_hanging_sign", 8}, {"minecraft:lantern", 32}, {"minecraft:barrel", 8}};
    for (Object[] r : rows) {
      JsonObject o = new JsonObject();
      o.addProperty("item", (String) r[0]);
      o.addProperty("count", (Integer) r[1]);
      items.add(o);
    }
    root.add("items", items);
    return root;
  }

  /**
   * Give the kit, granting every locked item before it is handed over.
   */
  private static int founderKit(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
    ServerPlayer target = EntityArgument.getPlayer(c, "player");
    MinecraftServer server = c.getSource().getServer();
    List<String> problems = new ArrayList<>();
    List<ItemStack> stacks = founderKit(problems);
    PlayerData data = AgesAttachments.get(target);
    for (ItemStack stack : stacks) {
      // The lock is judged against the current age and open previews, so only items still gated
      // get a grant.
      if (Gate.lockingTier(AgesServer.index(), AgesServer.view(server), stack.getItem()).isPresent()) {
        data = data.withGrant(Relics.idOf(stack.getItem()), Grant.now("kit:founder"));
        // Saved per stack, so the grant is already on the player when that stack is handed over.
        AgesAttachments.set(target, data);
      }
      // A copy is given so the stacks in the list, counted below, stay as read.
      RelicEvents.give(target, stack.copy());
    }
    EventLog.event(server, "kit_founder",
        Map.of("player", target.getGameProfile().getName(), "stacks", stacks.size(), "problems", problems));
    // Counts stacks, not items, and is the command's result, so an empty or unreadable file
    // returns 0.
    int n = stacks.size();
    c.getSource().sendSuccess(() ->
        Component.literal("Founder's kit: " + n + " stacks to " + target.getGameProfile().getName()
            + " from " + kitFile().getFileName() + "."), true);
    // Problems go only to the caller, after the success line, each on its own line.
    for (String p : problems)
      c.getSource().sendSuccess(() -> Component.literal("  " + p).withStyle(ChatFormatting.YELLOW), false);
    return n;
  }
}
