// Stand-in for brigadier's LiteralArgumentBuilder: builds a node matched by its exact name.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.tree.CommandNode;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private LiteralArgumentBuilder(String literal) {
        super(new CommandNode<>(literal, null));
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }
}
