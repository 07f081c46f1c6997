// Stand-in for Minecraft's Tag: one NBT value with a type id and SNBT text from toString().
package net.minecraft.nbt;

public interface Tag {
    /** Type id: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound. */
    byte m_7060_();

    /** The value as plain text (a string tag gives its raw string). */
    String m_7916_();

    /** Deep copy. */
    Tag m_6426_();
}
