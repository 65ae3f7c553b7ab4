// Stand-in for Minecraft's net.minecraft.world.inventory.MenuType (plain, for running the mod without the game).
package net.minecraft.world.inventory;

/**
 * Unregistered and factory-less, unlike Minecraft's menu types.
 */
public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<MerchantMenu> MERCHANT = new MenuType<>();
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>();
}
