// Stand-in for Minecraft's net.minecraft.world.item.Items (plain, for running the mod without the game).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items the mod, its dev tables and the founder kit name, registered on first use. */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    /**
     * Each entry is a plain Item or BlockItem here; in the game many use their own subclasses,
     * such as the torch, sign, rocket, end crystal and tool items.
     */
    public static final Item STONE = block(Blocks.STONE, 64);
    public static final Item DIRT = block(Blocks.DIRT, 64);
    public static final Item TORCH = block(Blocks.TORCH, 64);
    public static final Item BARREL = block(Blocks.BARREL, 64);
    public static final Item LANTERN = block(Blocks.LANTERN, 64);
    public static final Item OAK_SIGN = block(Blocks.OAK_SIGN, 16);
    public static final Item OAK_HANGING_SIGN = block(Blocks.OAK_HANGING_SIGN, 16);
    public static final Item ENCHANTING_TABLE = block(Blocks.ENCHANTING_TABLE, 64);
    public static final Item BREWING_STAND = block(Blocks.BREWING_STAND, 64);
    public static final Item BEACON = block(Blocks.BEACON, 64);
    public static final Item CONDUIT = block(Blocks.CONDUIT, 64);
    public static final Item SHULKER_BOX = block(Blocks.SHULKER_BOX, 1);
    public static final Item DRAGON_EGG = block(Blocks.DRAGON_EGG, 64);
    public static final Item DRAGON_HEAD = block(Blocks.DRAGON_HEAD, 64);

    /**
     * Items here carry only a max stack size; in the game tools and armour also carry durability,
     * and the bread, beef and carrot a food component.
     */
    public static final Item BREAD = item("bread", 64);
    public static final Item COOKED_BEEF = item("cooked_beef", 64);
    public static final Item GOLDEN_CARROT = item("golden_carrot", 64);
    public static final Item FIREWORK_ROCKET = item("firework_rocket", 64);
    public static final Item EXPERIENCE_BOTTLE = item("experience_bottle", 64);
    public static final Item BLAZE_POWDER = item("blaze_powder", 64);
    public static final Item NETHERITE_INGOT = item("netherite_ingot", 64);
    public static final Item END_CRYSTAL = item("end_crystal", 64);
    public static final Item ELYTRA = item("elytra", 1);
    public static final Item STONE_PICKAXE = item("stone_pickaxe", 1);
    public static final Item IRON_PICKAXE = item("iron_pickaxe", 1);
    public static final Item DIAMOND_PICKAXE = item("diamond_pickaxe", 1);
    public static final Item DIAMOND_SWORD = item("diamond_sword", 1);
    public static final Item DIAMOND_AXE = item("diamond_axe", 1);
    public static final Item DIAMOND_HELMET = item("diamond_helmet", 1);
    public static final Item DIAMOND_CHESTPLATE = item("diamond_chestplate", 1);
    public static final Item DIAMOND_LEGGINGS = item("diamond_leggings", 1);
    public static final Item DIAMOND_BOOTS = item("diamond_boots", 1);
    public static final Item NETHERITE_PICKAXE = item("netherite_pickaxe", 1);
    public static final Item NETHERITE_SWORD = item("netherite_sword", 1);
    public static final Item NETHERITE_CHESTPLATE = item("netherite_chestplate", 1);

    private static Item item(String path, int maxStack) { return register(path, new Item(new Item.Properties().stacksTo(maxStack))); }

    private static Item block(Block block, int maxStack) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties().stacksTo(maxStack)));
    }

    private static Item register(String path, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(path), item);
    }
}
