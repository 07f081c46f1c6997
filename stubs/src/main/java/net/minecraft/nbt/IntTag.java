// Stand-in for Minecraft's IntTag: an immutable int value.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    IntTag(int value) { super(value, 3, ""); }
}
