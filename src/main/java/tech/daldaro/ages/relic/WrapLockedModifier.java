/*
 * Rewrites a rolled loot list in place, sealing items the gate still locks and marking loot rolled
 * in a warzone. The rolling player is taken from the loot context, and their PlayerData is passed
 * to Relics.evaluate. When there is no player, evaluation gets no data, so no grant can spare an
 * item. Each stack that evaluation changes replaces the original and is logged as a "loot" event.
 * After that pass, if the roll's origin lies inside a warzone, every stack, relic or not, goes
 * through Extraction.stamp with the level's dimension and the block position.
 */
package tech.daldaro.ages.relic;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

import org.jetbrains.annotations.NotNull;

import tech.daldaro.ages.registry.AgesAttachments;
import tech.daldaro.ages.state.PlayerData;
import tech.daldaro.ages.warzone.Extraction;
import tech.daldaro.ages.warzone.Warzones;

/**
 * Seals locked items in rolled loot through {@link Relics#evaluate}, and stamps loot rolled inside
 * a warzone. Loot bound for a player who bypasses relics passes through untouched.
 */
public class WrapLockedModifier extends LootModifier {

    /**
     * Only the base conditions from codecStart are encoded, so a data entry for this modifier
     * holds nothing but its conditions.
     */
    public static final MapCodec<WrapLockedModifier> CODEC = RecordCodecBuilder.mapCodec(inst ->
            codecStart(inst).apply(inst, WrapLockedModifier::new));

    public WrapLockedModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected @NotNull ObjectArrayList<ItemStack> doApply(
            ObjectArrayList<ItemStack> loot, LootContext context) {
        MinecraftServer server = context.getLevel().getServer();
        // Relics.evaluate needs the server to build the gate view, so without one the list is
        // returned as it came.
        if (server == null || loot.isEmpty()) return loot;
        ServerPlayer player = playerOf(context);
        // This early return also skips the warzone stamp, so a bypassing player's loot is left
        // fully untouched.
        if (player != null && RelicEvents.bypasses(player)) return loot;

        PlayerData data = player == null ? null : AgesAttachments.get(player);
        // Indexed so that a changed stack can be swapped in at its own slot; unwrapped and
        // refreshed results are logged too, not just new seals.
        for (int i = 0; i < loot.size(); i++) {
            Relics.Change c = Relics.evaluate(server, loot.get(i), data);
            if (c.changed()) {
                loot.set(i, c.stack());
                RelicEvents.log(server, "loot", c, player);
            }
        }

        // Loot rolled inside a warzone is stamped with where it came from.
        Vec3 origin = context.getParamOrNull(LootContextParams.ORIGIN);
        if (origin != null) {
            // containing floors each coordinate, so an origin of (10.7, 64.0, -3.2) becomes block
            // (10, 64, -4).
            BlockPos pos = BlockPos.containing(origin);
            if (Warzones.inside(context.getLevel(), pos)) {
                for (int i = 0; i < loot.size(); i++) {
                    // Runs after sealing, so a relic made above is stamped as a relic.
                    loot.set(i, Extraction.stamp(loot.get(i),
                            context.getLevel().dimension().location(), pos));
                }
            }
        }
        return loot;
    }

    /** The player behind the roll: the entity itself, the attacker, or the last player to deal damage. */
    private static ServerPlayer playerOf(LootContext context) {
        // Checked in this order, so a player who is the loot's own entity wins over an attacker,
        // and an attacker over the last player to deal damage.
        if (context.getParamOrNull(LootContextParams.THIS_ENTITY) instanceof ServerPlayer p) return p;
        if (context.getParamOrNull(LootContextParams.ATTACKING_ENTITY) instanceof ServerPlayer p) return p;
        if (context.getParamOrNull(LootContextParams.LAST_DAMAGE_PLAYER) instanceof ServerPlayer p) return p;
        return null;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
