// Stand-in for brigadier's CommandNode: a literal (type null) or an argument, with its gate, body and children.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class CommandNode<S> {
    public final String name;
    public final ArgumentType<?> type;
    public Predicate<S> requirement = s -> true;
    public Command<S> command;
    public final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    /** Adds a child; a child of the same name and kind is merged into the existing one. */
    public void addChild(CommandNode<S> child) {
        for (CommandNode<S> old : children) {
            if (old.name.equals(child.name) && (old.type == null) == (child.type == null)) {
                if (child.command != null) old.command = child.command;
                for (CommandNode<S> grandChild : child.children) old.addChild(grandChild);
                return;
            }
        }
        children.add(child);
    }
}
