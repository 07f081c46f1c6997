// Stand-in for brigadier's CommandDispatcher: holds the command tree, parses an input line and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command, see below for error";
    private final CommandNode<S> root = new CommandNode<>("", null);

    public void register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
    }

    /** Host side: the names of the registered root literals. */
    public Collection<String> rootNames() {
        List<String> names = new ArrayList<>();
        for (CommandNode<S> child : root.children) names.add(child.name);
        return names;
    }

    /** Host side: parses {@code input} (no leading slash) for {@code source} and runs the command reached. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = root;
        while (node == root || reader.canRead()) {
            if (node != root) {
                reader.skip(); // the single space after the previous node
                if (!reader.canRead()) throw new CommandSyntaxException(UNKNOWN);
            }
            CommandNode<S> next = null;
            CommandSyntaxException error = null;
            String word = reader.peekWord();
            for (CommandNode<S> child : node.children) {
                if (child.type == null && child.name.equals(word) && child.requirement.test(source)) {
                    reader.setCursor(reader.getCursor() + word.length());
                    next = child;
                    break;
                }
            }
            // Argument children are tried in order, and the first that parses and ends at a space
            // or the input's end wins. Brigadier instead parses every fitting child and prefers
            // the one that got furthest without errors.
            for (int i = 0; next == null && i < node.children.size(); i++) {
                CommandNode<S> child = node.children.get(i);
                if (child.type == null || !child.requirement.test(source)) continue;
                int start = reader.getCursor();
                try {
                    Object value = child.type.parse(reader);
                    if (!reader.canRead() || reader.peek() == ' ') {
                        context.putArgument(child.name, value);
                        next = child;
                        continue;
                    }
                    error = error != null ? error
                            : new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                } catch (CommandSyntaxException e) {
                    if (error == null) error = e;
                }
                reader.setCursor(start);
            }
            if (next == null) throw error != null ? error : new CommandSyntaxException(UNKNOWN);
            node = next;
        }
        if (node.command == null) throw new CommandSyntaxException(UNKNOWN);
        return node.command.run(context);
    }
}
