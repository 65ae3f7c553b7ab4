// Stand-in for Lightman's Currency's mod entry (mod id "lightmanscurrency"): coins, leather wallet, wallet and bank attachments.
package io.github.lightman314.lightmanscurrency;

import com.mojang.serialization.Codec;
import io.github.lightman314.lightmanscurrency.common.items.*;
import java.util.List;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.*;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.*;

@Mod(LightmansCurrency.MOD_ID)
public final class LightmansCurrency {
    public static final String MOD_ID = "lightmanscurrency";
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS = DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, MOD_ID);
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS = DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, MOD_ID);

    public static final List<DeferredItem<CoinItem>> COINS = List.of(coin("coin_netherite", 100_000L), coin("coin_diamond", 10_000L),
            coin("coin_emerald", 1_000L), coin("coin_gold", 100L), coin("coin_iron", 10L), coin("coin_copper", 1L));

    public static final DeferredItem<WalletItem> WALLET_LEATHER = ITEMS.register("wallet_leather", () -> new WalletItem(6, new Item.Properties().stacksTo(1)));

    static {
        // These are registered as plain items with no block behind them, while in the mod they are
        // placeable blocks.
        for (String name : List.of("vending_machine", "display_case", "slot_machine")) ITEMS.register(name, () -> new Item(new Item.Properties()));
    }

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<ItemStack>>> WALLET_ITEMS = COMPONENTS.register("wallet_items",
            () -> DataComponentType.<List<ItemStack>>builder().persistent(ItemStack.OPTIONAL_CODEC.listOf()).build());
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> WALLET_AUTO_EXCHANGE = COMPONENTS.register("wallet_auto_exchange",
            () -> DataComponentType.<Boolean>builder().persistent(Codec.BOOL).build());

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<ItemStack>> WALLET = ATTACHMENTS.register("wallet",
            () -> AttachmentType.builder(() -> ItemStack.EMPTY).serialize(ItemStack.OPTIONAL_CODEC).copyOnDeath().build());
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Long>> BANK = ATTACHMENTS.register("bank",
            () -> AttachmentType.builder(() -> 0L).serialize(Codec.LONG).copyOnDeath().build());

    public LightmansCurrency(IEventBus modBus) {
        ITEMS.register(modBus);
        COMPONENTS.register(modBus);
        ATTACHMENTS.register(modBus);
    }

    private static DeferredItem<CoinItem> coin(String name, long value) {
        return ITEMS.register(name, () -> new CoinItem(value, new Item.Properties()));
    }
}
