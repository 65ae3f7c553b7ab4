package tech.daldaro.ages.server;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import tech.daldaro.ages.Ages;
import tech.daldaro.ages.log.EventLog;
import tech.daldaro.ages.registry.AgesAttachments;
import tech.daldaro.ages.relic.RelicEvents;
import tech.daldaro.ages.relic.Relics;
import tech.daldaro.ages.state.AgesState;
import tech.daldaro.ages.state.Grant;
import tech.daldaro.ages.state.PlayerData;
import tech.daldaro.ages.tiers.AgeDef;
import tech.daldaro.ages.tiers.Gate;

/**
 * Age kits, rolled from the current age's {@code LootTable}.
 *
 * <p>Items go out through {@link RelicEvents#give}; locked items get a grant first.
 */
public final class Kits {
  private Kits() {}

  /**
   * Roll the current age's kit into the player's inventory.
   *
   * <p>Returns how many stacks were granted; zero when no loot table is declared, when the
   * first age's kit is not forced, or when the table does not exist (logged, not thrown).
   */
  public static int give(ServerPlayer player, boolean force) {
    MinecraftServer server = player.server;
    int age = AgesServer.state(server).currentAge;
    AgeDef def = AgesServer.tables().age(age);
    Optional<ResourceLocation> table = def.kitLootTable();
    // No declared table gives no kit, whatever force says.
    if (table.isEmpty()) return 0;
    // The first age's kit is only given when forced.
    if (!force && age <= AgesState.MIN_AGE) return 0;

    var loot = server.reloadableRegistries().getLootTable(
        ResourceKey.create(Registries.LOOT_TABLE, table.get()));
    // A missing key yields LootTable.EMPTY rather than null.
    if (loot == LootTable.EMPTY) {
      Ages.LOG.warn("[kit] loot table {} for age {} does not exist", table.get(), age);
      return 0;
    }

    // The GIFT parameter set needs both the entity and the origin.
    LootParams params = new LootParams.Builder(player.serverLevel())
        .withParameter(LootContextParams.THIS_ENTITY, player)
        .withParameter(LootContextParams.ORIGIN, player.position())
        .create(LootContextParamSets.GIFT);

    int granted = 0;
    // Read once and threaded through the loop. Each grant builds on the previous one and is
    // written at once.
    PlayerData data = AgesAttachments.get(player);
    for (ItemStack rolled : loot.getRandomItems(params)) {
      // Empty rolls are skipped and not counted.
      if (rolled.isEmpty()) continue;
      // A relic in the table gives the item it wraps.
      ItemStack stack = Relics.isRelic(rolled) ? Relics.unwrap(rolled) : rolled;
      // Locked items get a grant before they are given, as the founder's kit does.
      if (Gate.lockingTier(AgesServer.index(), AgesServer.view(server), stack.getItem()).isPresent()) {
        // The source names the age, e.g. "kit:age3".
        data = data.withGrant(Relics.idOf(stack.getItem()), Grant.now("kit:age" + age));
        AgesAttachments.set(player, data);
      }
      RelicEvents.give(player, stack);
      granted++;
    }
    EventLog.event(server, "kit_given", Map.of(
        "player", player.getGameProfile().getName(),
        "age", age,
        "loot_table", table.get().toString(),
        "stacks", granted));
    return granted;
  }
}
