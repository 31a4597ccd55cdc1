// Stand-in for Brigadier's CommandDispatcher: walks the command tree one word at a time.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;

/**
 * Unlike Brigadier, which reads input character by character and tries each argument child in
 * turn, this stub splits on runs of spaces and takes only the first argument child, with no
 * backtracking.
 */
public final class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = ArgumentBuilder.literal("");

    public void register(ArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S> node = walk(input.trim(), context);
        if (node.command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return node.command.run(context);
    }

    /** Completions for the last word of a partly typed command. */
    public List<String> suggest(String input, S source) {
        int cut = input.lastIndexOf(' ') + 1;
        CommandContext<S> context = new CommandContext<>(source);
        SuggestionsBuilder builder = new SuggestionsBuilder(input.substring(cut));
        try {
            ArgumentBuilder<S> node = walk(input.substring(0, cut).trim(), context);
            for (ArgumentBuilder<S> child : node.children.values()) {
                // Literal completions match case-sensitively here; Brigadier compares lower-cased
                // text.
                if (child.type == null && child.name.startsWith(builder.getRemaining())) {
                    builder.suggest(child.name);
                } else if (child.type != null && child.suggestions != null) {
                    child.suggestions.getSuggestions(context, builder);
                }
            }
        } catch (CommandSyntaxException e) {
            return List.of();
        }
        return builder.build().list();
    }

    private ArgumentBuilder<S> walk(String words, CommandContext<S> context) throws CommandSyntaxException {
        ArgumentBuilder<S> node = root;
        for (String word : words.isEmpty() ? new String[0] : words.split(" +")) {
            node = child(node, word, context);
        }
        return node;
    }

    /** A literal of that name wins over an argument, which takes the word. */
    private ArgumentBuilder<S> child(ArgumentBuilder<S> node, String word, CommandContext<S> context)
            throws CommandSyntaxException {
        ArgumentBuilder<S> literal = node.children.get(word);
        if (literal != null && literal.type == null) return literal;
        for (ArgumentBuilder<S> child : node.children.values()) {
            if (child.type != null) {
                context.put(child.name, child.type.parse(word));
                return child;
            }
        }
        throw new CommandSyntaxException("Unknown or incomplete command");
    }
}
