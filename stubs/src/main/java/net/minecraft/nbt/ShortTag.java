// Stand-in for Minecraft's ShortTag: an immutable short value.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    ShortTag(short value) { super(value, 2, "s"); }
}
