// Stand-in for Minecraft's BlockHitResult: a look ray that hit a block (or missed).
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final BlockPos pos;
    private final BlockPos before;
    private final boolean miss;

    public BlockHitResult(BlockPos pos, BlockPos before, boolean miss) {
        this.pos = pos;
        this.before = before;
        this.miss = miss;
    }

    @Override public Type m_6662_() { return miss ? Type.MISS : Type.BLOCK; }

    public BlockPos m_82425_() { return pos; }

    /** The air block in front of the hit face, where a placed block goes. */
    public BlockPos before() { return before; }
}
