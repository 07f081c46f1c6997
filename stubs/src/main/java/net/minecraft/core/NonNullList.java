// Stand-in for Minecraft's NonNullList: a fixed-size list whose empty slots hold a default value.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> items;
    private final E empty;

    private NonNullList(List<E> items, E empty) {
        this.items = items;
        this.empty = empty;
    }

    public static <E> NonNullList<E> withSize(int size, E empty) {
        return new NonNullList<>(new ArrayList<>(Collections.nCopies(size, empty)), empty);
    }

    @Override public E get(int i) { return items.get(i); }

    @Override public E set(int i, E value) { return items.set(i, Objects.requireNonNull(value)); }

    @Override public int size() { return items.size(); }

    /** Clearing keeps the size: every slot goes back to the empty value. */
    @Override public void clear() { Collections.fill(items, empty); }
}
