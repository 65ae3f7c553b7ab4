/*
 * Adds a built-in server-data pack at daldaro:dev_tables through the pack finders event. It
 * returns early for every other pack type and for production launches.
 */
package tech.daldaro.ages.registry;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.event.AddPackFindersEvent;

/**
 * The dev-only data pack registration. {@code dev_tables} supplies the dev
 * tier tables and is only added outside production. Declared non-forced,
 * placed on top.
 */
@EventBusSubscriber(modid = "daldaro")
public final class AgesPacks {

    private AgesPacks() {
    }

    @SubscribeEvent
    static void addPackFinders(AddPackFindersEvent event) {
        // The event fires once per pack type, including client resources, so only the server-data
        // event goes on.
        if (event.getPackType() != PackType.SERVER_DATA) {
            return;
        }
        if (FMLLoader.isProduction()) {
            return;
        }
        // The arguments are the pack location, type, display title, source, a false always-active
        // flag and the position. TOP places the pack above the others, so its data files override
        // same-named files from packs below it.
        event.addPackFinders(
                ResourceLocation.fromNamespaceAndPath("daldaro", "dev_tables"),
                PackType.SERVER_DATA,
                Component.literal("Ages dev tier tables"),
                PackSource.BUILT_IN,
                false,
                Pack.Position.TOP);
    }
}
