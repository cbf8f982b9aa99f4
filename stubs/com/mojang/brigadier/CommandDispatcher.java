// Stand-in of Brigadier, so that the mod runs here without the game.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /**
     * Returns the builder itself, whereas Brigadier's register builds the node and returns a
     * LiteralCommandNode.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        root.then(command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = root;
        while (reader.canRead()) {
            if (node != root) reader.skip();
            node = next(node, reader, context);
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return node.getCommand().run(context);
    }

    /**
     * Takes the raw input and the source, whereas Brigadier's version takes ParseResults produced
     * by parse.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = root;
        int start = 0;
        try {
            while (true) {
                start = reader.getCursor();
                ArgumentBuilder<S, ?> child = next(node, reader, context);
                if (!reader.canRead()) break;
                reader.skip();
                node = child;
            }
        } catch (CommandSyntaxException partial) {
            // the last word is still being typed
        }
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child.getRequirement().test(source)) child.listSuggestions(context, builder);
        }
        return builder.buildFuture();
    }

    private ArgumentBuilder<S, ?> next(ArgumentBuilder<S, ?> node, StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        int start = reader.getCursor();
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (!child.getRequirement().test(context.getSource())) continue;
            reader.setCursor(start);
            try {
                if (child.parse(reader, context) && (!reader.canRead() || reader.peek() == ' ')) return child;
            } catch (CommandSyntaxException wrongType) {
                // try the next child
            }
        }
        throw new CommandSyntaxException("Unknown or incomplete command, see below for error at position " + start + ": " + reader.getString());
    }
}
