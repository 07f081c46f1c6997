// Stand-in for brigadier's ArgumentBuilder: a self-typed builder that fills one command node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    protected final CommandNode<S> node;

    protected ArgumentBuilder(CommandNode<S> node) {
        this.node = node;
    }

    @SuppressWarnings("unchecked")
    private T self() { return (T) this; }

    public T requires(Predicate<S> requirement) {
        node.requirement = requirement;
        return self();
    }

    public T then(ArgumentBuilder<S, ?> child) {
        node.addChild(child.node);
        return self();
    }

    public T executes(Command<S> command) {
        node.command = command;
        return self();
    }

    /**
     * Each call returns the same node, while brigadier builds a new one on every build.
     */
    public CommandNode<S> build() { return node; }
}
