package tech.daldaro.ages;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tech.daldaro.ages.ascension.GroupEvents;
import tech.daldaro.ages.casino.CasinoCommands;
import tech.daldaro.ages.client.ClientAgesState;
import tech.daldaro.ages.command.AgesCommands;
import tech.daldaro.ages.config.AgesConfig;
import tech.daldaro.ages.counters.CounterCommands;
import tech.daldaro.ages.gates.AdvancementGate;
import tech.daldaro.ages.gates.GateCommands;
import tech.daldaro.ages.gates.PmmoCaps;
import tech.daldaro.ages.integration.kubejs.KubeBridge;
import tech.daldaro.ages.registry.AgesAttachments;
import tech.daldaro.ages.registry.AgesRegistries;
import tech.daldaro.ages.registry.AgesTriggers;
import tech.daldaro.ages.relic.RelicCommands;
import tech.daldaro.ages.relic.RelicEvents;
import tech.daldaro.ages.secrets.SecretCommands;
import tech.daldaro.ages.server.FounderCommands;
import tech.daldaro.ages.warzone.ExtractionCommands;
import tech.daldaro.ages.wheel.WheelCommands;

/**
 * The entry point. The mod id is {@code daldaro}; everything the mod registers lives in the
 * {@code ages} namespace ({@link #id}).
 *
 * <p>The constructor wires the registers and the config to the mod bus, the age-turn
 * listeners, and the {@code /ages} command extensions. The game-bus handlers are the
 * {@code @EventBusSubscriber} classes.
 */
@Mod(Ages.MOD_ID)
public final class Ages {
    public static final String MOD_ID = "daldaro";

    /** The namespace of items, blocks, payloads, data folders and lang keys. */
    public static final String NAMESPACE = "ages";

    public static final Logger LOG = LoggerFactory.getLogger("ages");

    /** The HUD layer's id. */
    public static final ResourceLocation HUD_LAYER = id("hud");

    public Ages(IEventBus modBus, ModContainer container) {
        AgesRegistries.register(modBus);
        AgesAttachments.ATTACHMENTS.register(modBus);
        AgesTriggers.register(modBus);
        container.registerConfig(ModConfig.Type.COMMON, AgesConfig.SPEC);

        // Age-turn listeners.
        AdvancementGate.init();
        RelicEvents.init();
        KubeBridge.init();
        PmmoCaps.init();

        // The /ages subcommands that live beside their features.
        FounderCommands.register();
        WheelCommands.register();
        CounterCommands.register();
        GateCommands.register();
        ExtractionCommands.register();
        RelicCommands.register();
        SecretCommands.register();
        GroupEvents.register();
        CasinoCommands.register();

        // RegisterGuiLayersEvent is a client event; on a dedicated server this listener is never
        // added, so the HUD code is never hooked there.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.addListener(RegisterGuiLayersEvent.class, Ages::guiLayers);
        }
        // Reading EXTENSIONS also initialises AgesCommands, which registers its age-turn listener
        // in its static block.
        LOG.info("Ages loaded ({} /ages extensions)", AgesCommands.EXTENSIONS.size());
    }

    /** {@code ages:path}. */
    public static ResourceLocation id(String path) {
        // For example, id("hud") gives ages:hud; a path with characters ResourceLocation rejects
        // throws here.
        return ResourceLocation.fromNamespaceAndPath(NAMESPACE, path);
    }

    /** Client only: the progress line and the extraction meter, above everything else. */
    private static void guiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(HUD_LAYER, ClientAgesState::renderHud);
    }
}
