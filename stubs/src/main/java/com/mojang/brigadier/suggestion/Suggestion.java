// Stand-in for Mojang's Brigadier com.mojang.brigadier.suggestion.Suggestion (plain, written from the mod's callers).
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

public class Suggestion {
    private final StringRange range;
    private final String text;

    public Suggestion(StringRange range, String text) {
        this.range = range;
        this.text = text;
    }

    public StringRange getRange() { return range; }
    public String getText() { return text; }

    public Suggestion expand(String command, StringRange wider) {
        if (wider.equals(range)) return this;
        return new Suggestion(wider, command.substring(wider.getStart(), range.getStart()) + text
                + command.substring(range.getEnd(), wider.getEnd()));
    }

    @Override
    public boolean equals(Object o) { return o instanceof Suggestion s && s.range.equals(range) && s.text.equals(text); }

    @Override
    public int hashCode() { return 31 * range.hashCode() + text.hashCode(); }
}
