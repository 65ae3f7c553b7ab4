// Stand-in for Minecraft's net.minecraft.commands.arguments.item.ItemArgument (plain, for running the mod without the game).
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.BuiltInRegistries;

public class ItemArgument implements ArgumentType<ItemInput> {
    private final ItemParser parser;

    private ItemArgument(CommandBuildContext context) { this.parser = new ItemParser(context); }

    public static ItemArgument item(CommandBuildContext context) { return new ItemArgument(context); }

    public static <S> ItemInput getItem(CommandContext<S> context, String name) {
        return context.getArgument(name, ItemInput.class);
    }

    @Override
    public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        ItemParser.ItemResult result = parser.parse(reader);
        return new ItemInput(result.item(), result.components());
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Only item ids are suggested here, whereas Minecraft also suggests the opening bracket
        // and component names after the id.
        return SharedSuggestionProvider.suggestResource(BuiltInRegistries.ITEM.keySet(), builder);
    }
}
