// Stand-in for Minecraft's net.minecraft.network.chat.contents.TranslatableContents (plain, for running the mod without the game).
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import org.jetbrains.annotations.Nullable;

/** A translation key with arguments; "%s" and "%1$s" take arguments (a slot without one stays as written), "%%" is a percent sign. */
public record TranslatableContents(String key, @Nullable String fallback, Object[] args) implements ComponentContents {
    private static final Pattern SLOT = Pattern.compile("%%|%(?:(\\d+)\\$)?s");

    @Override
    public String resolve() {
        Language language = Language.getInstance();
        Matcher m = SLOT.matcher(fallback != null ? language.getOrDefault(key, fallback) : language.getOrDefault(key));
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String slot = m.group();
            int index = slot.equals("%%") ? -1 : m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            String text = slot.equals("%%") ? "%" : index < 0 || index >= args.length ? slot
                    : args[index] instanceof Component c ? c.getString() : String.valueOf(args[index]);
            m.appendReplacement(out, Matcher.quoteReplacement(text));
        }
        return m.appendTail(out).toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents t && key.equals(t.key) && Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args);
    }

    @Override
    public int hashCode() { return Objects.hash(key, fallback, Arrays.hashCode(args)); }
}
