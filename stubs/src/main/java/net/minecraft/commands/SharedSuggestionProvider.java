// Stand-in for Minecraft's net.minecraft.commands.SharedSuggestionProvider (plain, for running the mod without the game).
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {
    /**
     * Minecraft's interface declares many more source queries; here online player names are the
     * only one.
     */
    Collection<String> getOnlinePlayerNames();

    // True when the typed text starts the candidate or one of its _ . / : separated words.
    static boolean matchesSubStr(String typed, String candidate) {
        for (int i = 0; !candidate.startsWith(typed, i); i++) {
            while (i < candidate.length() && "_./:".indexOf(candidate.charAt(i)) < 0) i++;
            if (i >= candidate.length()) return false;
        }
        return true;
    }

    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String c : candidates) {
            if (matchesSubStr(typed, c.toLowerCase(Locale.ROOT))) builder.suggest(c);
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> candidates, SuggestionsBuilder builder) {
        return suggest((Iterable<String>) candidates::iterator, builder);
    }

    static CompletableFuture<Suggestions> suggestResource(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (ResourceLocation id : ids) {
            if (typed.indexOf(':') > -1 ? matchesSubStr(typed, id.toString())
                    : matchesSubStr(typed, id.getNamespace()) || matchesSubStr(typed, id.getPath())) {
                builder.suggest(id.toString());
            }
        }
        return builder.buildFuture();
    }
}
