// Stand-in for Mojang's Brigadier com.mojang.brigadier.arguments.LongArgumentType (plain, written from the mod's callers).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LongArgumentType implements ArgumentType<Long> {
    private final long minimum;
    private final long maximum;

    private LongArgumentType(long minimum, long maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static LongArgumentType longArg() { return longArg(Long.MIN_VALUE, Long.MAX_VALUE); }
    public static LongArgumentType longArg(long min, long max) { return new LongArgumentType(min, max); }
    public static long getLong(CommandContext<?> context, String name) { return context.getArgument(name, Long.class); }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        long value = reader.readLong();
        if (value < minimum || value > maximum) {
            reader.setCursor(start);
            throw (value < minimum ? CommandSyntaxException.BUILT_IN_EXCEPTIONS.longTooLow()
                    : CommandSyntaxException.BUILT_IN_EXCEPTIONS.longTooHigh())
                    .createWithContext(reader, value, value < minimum ? minimum : maximum);
        }
        return value;
    }
}
