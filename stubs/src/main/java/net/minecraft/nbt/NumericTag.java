// Stand-in for Minecraft's NumericTag: shared base of the number tags, holding a boxed value.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    final Number value;
    private final byte type;
    private final String suffix;

    NumericTag(Number value, int type, String suffix) {
        this.value = value;
        this.type = (byte) type;
        this.suffix = suffix;
    }

    @Override public byte m_7060_() { return type; }

    @Override public String m_7916_() { return value.toString(); }

    @Override public Tag m_6426_() { return this; } // immutable

    @Override public String toString() { return value + suffix; }

    @Override public boolean equals(Object o) {
        return o instanceof NumericTag n && n.type == type && n.value.equals(value);
    }

    @Override public int hashCode() { return 31 * type + value.hashCode(); }
}
