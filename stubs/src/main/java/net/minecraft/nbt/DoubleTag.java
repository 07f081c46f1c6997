// Stand-in for Minecraft's DoubleTag: an immutable double value.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    DoubleTag(double value) { super(value, 6, "d"); }
}
