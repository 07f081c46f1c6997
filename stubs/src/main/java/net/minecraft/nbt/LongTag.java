// Stand-in for Minecraft's LongTag: an immutable long value.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    LongTag(long value) { super(value, 4, "L"); }
}
