// Stand-in for Minecraft's ListTag: an ordered list of tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> items = new ArrayList<>();

    public ListTag() {}

    public int size() { return items.size(); }

    public Tag get(int i) { return items.get(i); }

    /**
     * Accepts any tag type here; Minecraft's list refuses, with false, a tag whose type differs
     * from its current elements.
     */
    public boolean add(Tag tag) { return items.add(tag); }

    /** Type id of the elements (0 while empty). */
    byte elementType() { return items.isEmpty() ? 0 : items.get(0).m_7060_(); }

    @Override public byte m_7060_() { return 9; }

    @Override public String m_7916_() { return toString(); }

    @Override public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : items) copy.add(t.m_6426_());
        return copy;
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) b.append(i > 0 ? "," : "").append(items.get(i));
        return b.append(']').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof ListTag l && l.items.equals(items); }

    @Override public int hashCode() { return items.hashCode(); }
}
