// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.providers.number.NumberProvider (plain, for running the mod without the game).
package net.minecraft.world.level.storage.loot.providers.number;

import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.util.RandomSource;

/** A number rolled for loot: a constant ({@code 3} or {"type": "constant", "value": 3}) or a uniform range ({"min": 1, "max": 4}). */
public record NumberProvider(float min, float max) {
    public static final Codec<NumberProvider> CODEC = new Codec.Simple<>() {
        @Override protected <T> DataResult<T> write(DynamicOps<T> ops, NumberProvider input) {
            if (input.min == input.max) return DataResult.success(ops.createFloat(input.min));
            return DataResult.success(ops.createMap(Map.of(ops.createString("min"), ops.createFloat(input.min), ops.createString("max"), ops.createFloat(input.max))));
        }

        // Only constants and uniform ranges whose min and max are plain numbers are read here;
        // Minecraft also reads binomial and other provider types, and lets min and max be nested
        // providers, which fail here.
        @Override protected <T> DataResult<NumberProvider> read(DynamicOps<T> ops, T input) {
            if (ops.getNumberValue(input) instanceof DataResult.Success<Number> ok) return DataResult.success(constant(ok.value().floatValue()));
            return ops.getStringMap(input).flatMap(m -> {
                if (m.containsKey("value")) return ops.getNumberValue(m.get("value")).map(v -> constant(v.floatValue()));
                if (!m.containsKey("min") || !m.containsKey("max")) return DataResult.error(() -> "Not a number provider: " + m.keySet());
                return ops.getNumberValue(m.get("min")).flatMap(lo -> ops.getNumberValue(m.get("max")).map(hi -> new NumberProvider(lo.floatValue(), hi.floatValue())));
            });
        }
    };

    public static NumberProvider constant(float v) { return new NumberProvider(v, v); }

    public int getInt(RandomSource random) { return Math.round(min == max ? min : min + random.nextFloat() * (max - min)); }
}
