// Stand-in for Minecraft's Block: a registered block type with one default state.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

public class Block extends BlockBehaviour {
    public ResourceLocation id;
    /**
     * Only one state, unlike Minecraft, which has one per combination of the block's properties.
     */
    private final BlockState defaultState = new BlockState(this);

    public Block(Properties properties) { super(properties); }

    public BlockState m_49966_() { return defaultState; }

    public MapColor mapColor() { return properties.mapColor; }
}
