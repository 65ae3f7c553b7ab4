// Stand-in for NeoForge's net.neoforged.neoforge.common.loot.IGlobalLootModifier (changes every rolled loot list; decoded by its registered type).
package net.neoforged.neoforge.common.loot;

import java.util.function.Function;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public interface IGlobalLootModifier {
    // {"type": "<serializer id>", ...fields of that serializer's map codec}
    Codec<IGlobalLootModifier> DIRECT_CODEC = Codec.lazyInitialized(() -> NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS
            .byNameCodec().dispatch(IGlobalLootModifier::codec, Function.identity()));

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    MapCodec<? extends IGlobalLootModifier> codec();
}
