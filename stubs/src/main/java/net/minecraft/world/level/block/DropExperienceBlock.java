// Stand-in for Minecraft's net.minecraft.world.level.block.DropExperienceBlock (plain, for running the mod without the game).
package net.minecraft.world.level.block;

import net.minecraft.util.valueproviders.IntProvider;

/** A block (an ore) that gives experience when broken (the plain world drops none). */
public class DropExperienceBlock extends Block {
    public DropExperienceBlock(IntProvider xpRange, Properties properties) { super(properties); }
}
