// Stand-in for Minecraft's BlockState: a block placed in the world.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.MapColor;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block m_60734_() { return block; }

    public MapColor m_284242_(Level level, BlockPos pos) { return block.mapColor(); }

    /**
     * Prints only the block id, or null when it is unset, unlike Minecraft, which also lists the
     * state's properties.
     */
    @Override public String toString() { return String.valueOf(block.id); }
}
