// Stand-in for Minecraft's FloatTag: an immutable float value.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    FloatTag(float value) { super(value, 5, "f"); }
}
