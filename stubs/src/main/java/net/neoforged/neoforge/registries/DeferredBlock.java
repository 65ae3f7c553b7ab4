// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredBlock (a deferred block entry).
package net.neoforged.neoforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Unlike NeoForge's DeferredBlock, this stub isn't ItemLike.
 */
public class DeferredBlock<T extends Block> extends DeferredHolder<Block, T> {
    protected DeferredBlock(ResourceLocation id) { super(Registries.BLOCK, id); }
}
