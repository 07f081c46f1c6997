// Stand-in for Minecraft's StringTag: an immutable text value, written double-quoted in SNBT.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String value;

    StringTag(String value) { this.value = value; }

    /**
     * Always double quotes; Minecraft single-quotes text whose first quote mark is double.
     */
    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\');
            b.append(c);
        }
        return b.append('"').toString();
    }

    @Override public byte m_7060_() { return 8; }

    @Override public String m_7916_() { return value; }

    @Override public Tag m_6426_() { return this; }

    @Override public String toString() { return quote(value); }

    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }

    @Override public int hashCode() { return value.hashCode(); }
}
