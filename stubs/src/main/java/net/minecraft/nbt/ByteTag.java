// Stand-in for Minecraft's ByteTag: an immutable byte value.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    ByteTag(byte value) { super(value, 1, "b"); }
}
