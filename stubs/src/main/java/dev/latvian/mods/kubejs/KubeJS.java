// Stand-in for KubeJS's mod entry (mod id "kubejs"): player stages; loads the scripts under kubejs/.
package dev.latvian.mods.kubejs;

import com.mojang.serialization.Codec;
import dev.latvian.mods.kubejs.script.*;
import java.util.List;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.*;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.registries.*;

@Mod(KubeJS.MOD_ID)
public final class KubeJS {
    public static final String MOD_ID = "kubejs";
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS = DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, MOD_ID);
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<List<String>>> STAGES = ATTACHMENTS.register("stages",
            () -> AttachmentType.<List<String>>builder(List::of).serialize(Codec.STRING.listOf()).copyOnDeath().build());

    public KubeJS(IEventBus modBus) {
        ATTACHMENTS.register(modBus);
        load(ScriptType.STARTUP);
        if (FMLEnvironment.dist == Dist.CLIENT) load(ScriptType.CLIENT);
        // Server scripts load with the data packs: at server start and on every /reload.
        NeoForge.EVENT_BUS.addListener(AddReloadListenerEvent.class, e -> load(ScriptType.SERVER));
    }

    private static void load(ScriptType type) {
        ScriptManager.load(type, FMLPaths.GAMEDIR.get().resolve(MOD_ID).resolve(type.name + "_scripts"));
    }
}
