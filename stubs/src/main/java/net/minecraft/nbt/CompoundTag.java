// Stand-in for Minecraft's CompoundTag: a string-keyed map of tags, kept in insertion order.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Tag> map = new LinkedHashMap<>();

    public CompoundTag() {}

    public Tag m_128365_(String key, Tag tag) { return map.put(key, tag); }

    public void m_128405_(String key, int value) { map.put(key, new IntTag(value)); }

    public void m_128379_(String key, boolean value) { map.put(key, new ByteTag((byte) (value ? 1 : 0))); }

    public void m_128359_(String key, String value) { map.put(key, new StringTag(value)); }

    public void m_128347_(String key, double value) { map.put(key, new DoubleTag(value)); }

    public Tag m_128423_(String key) { return map.get(key); }

    public boolean m_128441_(String key) { return map.containsKey(key); }

    /** Contains key whose tag has this type id (99 = any number). */
    public boolean m_128425_(String key, int type) {
        Tag t = map.get(key);
        return t != null && (t.m_7060_() == type || type == 99 && t instanceof NumericTag);
    }

    public Set<String> m_128431_() { return map.keySet(); }

    public void m_128473_(String key) { map.remove(key); }

    /**
     * Reads the boxed value with intValue(), so a double tag of -1.5 gives -1 here, while
     * Minecraft floors it to -2.
     */
    public int m_128451_(String key) { return map.get(key) instanceof NumericTag n ? n.value.intValue() : 0; }

    public double m_128459_(String key) { return map.get(key) instanceof NumericTag n ? n.value.doubleValue() : 0; }

    public boolean m_128471_(String key) { return m_128451_(key) != 0; }

    public String m_128461_(String key) { return map.get(key) instanceof StringTag s ? s.m_7916_() : ""; }

    public CompoundTag m_128469_(String key) { return map.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** The list under key if its elements have this type id (0 = any); otherwise a new empty list. */
    public ListTag m_128437_(String key, int elementType) {
        // Type 0 accepts a list of any element type here; in Minecraft a non-empty list must match
        // the given type exactly, so 0 matches only empty lists.
        if (map.get(key) instanceof ListTag l && (elementType == 0 || l.size() == 0 || l.elementType() == elementType)) return l;
        return new ListTag();
    }

    @Override public byte m_7060_() { return 10; }

    @Override public String m_7916_() { return toString(); }

    @Override public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        map.forEach((k, v) -> copy.map.put(k, v.m_6426_()));
        return copy;
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : map.entrySet()) {
            if (b.length() > 1) b.append(',');
            String k = e.getKey();
            b.append(TagParser.isBareWord(k) ? k : StringTag.quote(k)).append(':').append(e.getValue());
        }
        return b.append('}').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.map.equals(map); }

    @Override public int hashCode() { return map.hashCode(); }
}
