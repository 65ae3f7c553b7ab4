/*
 * Adds sealed letters to loot rolled from a table that some secret's placement names. For each
 * such secret it checks three things: a once-per-world letter must not already be listed in
 * AgesState.placedLetters, the world's current age must be one of the secret's ages, and a random
 * roll must pass the placement chance. A letter that passes is appended and logged as
 * "letter_placed". A once-per-world letter also records its id in the shared state.
 */
package tech.daldaro.ages.secrets;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

import org.jetbrains.annotations.NotNull;

import tech.daldaro.ages.log.EventLog;
import tech.daldaro.ages.server.AgesServer;
import tech.daldaro.ages.state.AgesState;

/** A secret's sealed letter can roll into loot, once per world by default. */
public class PlaceLettersModifier extends LootModifier {

    public static final MapCodec<PlaceLettersModifier> CODEC = RecordCodecBuilder.mapCodec(inst ->
            codecStart(inst).apply(inst, PlaceLettersModifier::new));

    public PlaceLettersModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected @NotNull ObjectArrayList<ItemStack> doApply(
            ObjectArrayList<ItemStack> loot, LootContext context) {
        MinecraftServer server = context.getLevel().getServer();
        if (server == null) return loot;
        ResourceLocation table = context.getQueriedLootTableId();
        // Without a queried table id there is nothing to match placements against.
        if (table == null) return loot;

        AgesState state = AgesServer.state(server);
        for (Secret s : Secrets.SERVER.placementsFor(table)) {
            // placementsFor is relied on to yield only secrets with a placement; one without would
            // make orElseThrow throw here.
            Secret.Placement p = s.placement().orElseThrow();
            if (p.oncePerWorld() && state.placedLetters.contains(s.id())) continue;
            if (!s.ages().contains(state.currentAge)) continue;
            // nextDouble returns a value in [0, 1), so a chance of 1.0 always passes and a chance
            // of 0.25 passes only for rolls up to 0.25.
            if (context.getRandom().nextDouble() > p.chance()) continue;
            loot.add(SealedLetterItem.of(s.id()));
            // The id is recorded only after the letter is added, and setDirty makes the saved
            // state keep it, so later rolls skip this secret.
            if (p.oncePerWorld()) {
                state.placedLetters.add(s.id());
                state.setDirty();
            }
            EventLog.event(server, "letter_placed",
                    Map.of("secret", s.id(), "loot_table", table.toString()));
        }
        return loot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
