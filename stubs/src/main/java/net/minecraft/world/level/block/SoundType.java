// Stand-in for Minecraft's SoundType: a block's sound set.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType f_56743_ = new SoundType();
}
