// Stand-in for Curios' mod entry (mod id "curios"): the curios inventory attachment.
package top.theillusivec4.curios;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.*;

@Mod(Curios.MOD_ID)
public final class Curios {
    public static final String MOD_ID = "curios";
    /** Slots: head, necklace, back, body, bracelet, hands, two rings, belt, charm. */
    public static final int SLOTS = 10;
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS = DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, MOD_ID);
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<List<ItemStack>>> INVENTORY = ATTACHMENTS.register("inventory",
            () -> AttachmentType.<List<ItemStack>>builder(List::of).serialize(ItemStack.OPTIONAL_CODEC.listOf()).copyOnDeath().build());

    public Curios(IEventBus modBus) { ATTACHMENTS.register(modBus); }
}
