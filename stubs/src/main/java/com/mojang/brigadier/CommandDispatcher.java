// Stand-in for Mojang's Brigadier com.mojang.brigadier.CommandDispatcher (plain, written from the mod's callers).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    /**
     * Runs the parsed command directly; Brigadier's execute also follows redirects and forks,
     * reports to a result consumer and returns the count of successes.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        BuiltInExceptions errors = CommandSyntaxException.BUILT_IN_EXCEPTIONS;
        if (reader.canRead()) {
            CommandSyntaxException furthest = null;
            // Throwing the furthest of several errors is this stub's own rule; Brigadier throws a
            // stored error only when exactly one exists, and otherwise reports an unknown command
            // or argument.
            for (CommandSyntaxException e : parse.getExceptions().values()) {
                if (furthest == null || e.getCursor() > furthest.getCursor()) furthest = e;
            }
            if (furthest != null) throw furthest;
            throw (parse.getContext().getRange().isEmpty() ? errors.dispatcherUnknownCommand()
                    : errors.dispatcherUnknownArgument()).createWithContext(reader);
        }
        Command<S> command = parse.getContext().getCommand();
        if (command == null) throw errors.dispatcherUnknownCommand().createWithContext(reader);
        return command.run(parse.getContext().build());
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), new CommandContextBuilder<>(source, root, 0));
    }

    /** Keeps the child outcome that reads to the end, else the one without errors, else the one that read furthest. */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> contextSoFar) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(contextSoFar.getSource())) continue;
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherExpectedArgumentSeparator()
                            .createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            context.withCommand(child.getCommand());
            ParseResults<S> result;
            // Brigadier needs only one more character here when the child redirects; this stub
            // handles no redirects.
            if (reader.canRead(2)) {
                reader.skip();
                result = parseNodes(child, reader, context);
            } else {
                result = new ParseResults<>(context, reader, Map.of());
            }
            if (best == null || better(result, best)) best = result;
        }
        return best != null ? best : new ParseResults<>(contextSoFar, original, errors);
    }

    private static boolean better(ParseResults<?> a, ParseResults<?> b) {
        boolean aDone = !a.getReader().canRead();
        if (aDone != !b.getReader().canRead()) return aDone;
        boolean aClean = a.getExceptions().isEmpty();
        if (aClean != b.getExceptions().isEmpty()) return aClean;
        // Brigadier has no cursor tiebreak: it keeps the first of equally ranked outcomes.
        return a.getReader().getCursor() > b.getReader().getCursor();
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        return getCompletionSuggestions(parse, parse.getReader().getTotalLength());
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse, int cursor) {
        CommandContextBuilder<S> contextBuilder = parse.getContext();
        String full = parse.getReader().getString();
        CommandNode<S> parent = contextBuilder.getRootNode();
        int start = contextBuilder.getRange().getStart();
        for (ParsedCommandNode<S> parsed : contextBuilder.getNodes()) {
            StringRange range = parsed.getRange();
            if (cursor <= range.getEnd()) {
                start = Math.min(range.getStart(), cursor);
                break;
            }
            parent = parsed.getNode();
            start = Math.min(range.getEnd() + 1, cursor);
        }
        String truncated = full.substring(0, cursor);
        CommandContext<S> context = contextBuilder.build();
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(contextBuilder.getSource())) continue;
            try {
                futures.add(child.listSuggestions(context, new SuggestionsBuilder(truncated, start)));
            } catch (CommandSyntaxException ignored) {
            }
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).thenApply(done -> {
            List<Suggestions> all = new ArrayList<>();
            for (CompletableFuture<Suggestions> f : futures) all.add(f.join());
            return Suggestions.merge(full, all);
        });
    }
}
