// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks (plain, for running the mod without the game).
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

/** The vanilla blocks of the plain world and of the items named in Items, registered on first use. */
public final class Blocks {
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");
    public static final Block DIRT = register("dirt");
    public static final Block TORCH = register("torch");
    public static final Block BARREL = register("barrel");
    public static final Block LANTERN = register("lantern");
    public static final Block OAK_SIGN = register("oak_sign");
    public static final Block OAK_HANGING_SIGN = register("oak_hanging_sign");
    public static final Block ENCHANTING_TABLE = register("enchanting_table");
    public static final Block BREWING_STAND = register("brewing_stand");
    public static final Block BEACON = register("beacon");
    public static final Block CONDUIT = register("conduit");
    public static final Block SHULKER_BOX = register("shulker_box");
    public static final Block DRAGON_EGG = register("dragon_egg");
    public static final Block DRAGON_HEAD = register("dragon_head");

    /**
     * Plain Blocks here with no block entity; the game's barrel, beacon and others have one.
     */
    private static Block register(String path) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(path), new Block(Properties.of()));
    }
}
