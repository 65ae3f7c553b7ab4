// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (plain, for running the mod without the game).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** A player: profile, inventory and ender chest, open menu, game mode. Chat prints through host.Out. */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    protected PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    protected GameType gameType = GameType.SURVIVAL;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
        this.inventoryMenu = new InventoryMenu(inventory);
        this.containerMenu = inventoryMenu;
    }

    public GameProfile getGameProfile() { return gameProfile; }
    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    @Override public Component getDisplayName() { return hasCustomName() ? getCustomName() : getName(); }

    public Inventory getInventory() { return inventory; }
    public PlayerEnderChestContainer getEnderChestInventory() { return enderChestInventory; }

    public boolean isCreative() { return gameType == GameType.CREATIVE; }
    public boolean isSpectator() { return gameType == GameType.SPECTATOR; }

    /** Switches the game mode; false when it already was that mode. */
    public boolean setGameMode(GameType mode) {
        if (gameType == mode) return false;
        gameType = mode;
        return true;
    }

    /**
     * Creative or spectator mode gives immunity here, and only the two named kinds get past it.
     * Minecraft checks the abilities' invulnerable flag against a damage-type tag, and also
     * gamerules for drowning, falling, fire and freezing.
     */
    @Override public boolean isInvulnerableTo(DamageSource source) {
        if (super.isInvulnerableTo(source)) return true;
        boolean bypasses = source.getMsgId().equals("genericKill") || source.getMsgId().equals("outOfWorld");
        return !bypasses && (isCreative() || isSpectator());
    }

    public boolean canHarmPlayer(Player other) { return true; }

    @Override public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    /** Throws the stack out at the player's position; the item entity joins the level. */
    @Nullable public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // The item starts 1.5 blocks up with no throw velocity, whereas Minecraft starts it just
        // below eye height and gives it a forward push.
        ItemEntity item = new ItemEntity(level(), getX(), getY() + 1.5, getZ(), stack);
        item.setPickUpDelay(40);
        if (includeThrowerName) item.setThrower(this);
        level().addFreshEntity(item);
        return item;
    }

    public void closeContainer() { containerMenu = inventoryMenu; }

    @Override public void sendSystemMessage(Component message) { displayClientMessage(message, false); }

    /** A chat line, or the action bar when {@code actionBar}. */
    public void displayClientMessage(Component message, boolean actionBar) {
        host.Out.line("[" + (actionBar ? "actionbar" : "chat") + " -> " + gameProfile.getName() + "] " + message.getString());
    }

    public void awardStat(Stat<?> stat, int amount) {}

    @Override protected void dropAllDeathLoot(DamageSource source) { inventory.dropAll(); }

    /** A dead player stays in the level until respawned. */
    @Override protected void tickDeath() {}

    @Override public String toString() { return "Player[" + gameProfile.getName() + "]"; }
}
