/*
 * Registers one advancement criterion trigger, built by CapstoneTrigger's constructor, in the
 * "ages" namespace. register has to be given the mod bus so the supplier resolves.
 */
package tech.daldaro.ages.registry;

import java.util.function.Supplier;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

import tech.daldaro.ages.ascension.CapstoneTrigger;

/** Custom advancement triggers. */
public final class AgesTriggers {

    private AgesTriggers() {
    }

    public static final DeferredRegister<CriterionTrigger<?>> TRIGGERS =
            DeferredRegister.create(Registries.TRIGGER_TYPE, "ages");

    /**
     * Advancement files refer to this trigger as ages:capstone_beaten.
     */
    public static final Supplier<CapstoneTrigger> CAPSTONE_BEATEN =
            TRIGGERS.register("capstone_beaten", CapstoneTrigger::new);

    public static void register(IEventBus modBus) {
        TRIGGERS.register(modBus);
    }
}
