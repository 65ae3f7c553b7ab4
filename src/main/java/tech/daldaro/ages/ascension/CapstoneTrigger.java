/*
 * Defines an advancement criterion that fires for a given age. Advancement JSON supplies an
 * optional player predicate and a required age, and trigger(player, age) passes a test to the base
 * class that keeps only instances with that age.
 */
package tech.daldaro.ages.ascension;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.EntityPredicate;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

/** Fires when a player is credited with an age's capstone; instances match on the age. */
public class CapstoneTrigger extends SimpleCriterionTrigger<CapstoneTrigger.Instance> {

    /**
     * An instance with no player predicate matches any player, and JSON without "age" fails to
     * parse.
     */
    public record Instance(Optional<ContextAwarePredicate> player, int age) implements SimpleCriterionTrigger.SimpleInstance {
        public static final Codec<Instance> CODEC = RecordCodecBuilder.create(i -> i.group(
                EntityPredicate.ADVANCEMENT_CODEC.optionalFieldOf("player").forGetter(Instance::player),
                Codec.INT.fieldOf("age").forGetter(Instance::age)
        ).apply(i, Instance::new));
    }

    @Override
    public Codec<Instance> codec() {
        return Instance.CODEC;
    }

    public void trigger(ServerPlayer player, int age) {
        // The match is exact, so trigger(player, 2) satisfies instances with age 2 and not those
        // with age 1.
        trigger(player, instance -> instance.age() == age);
    }
}
