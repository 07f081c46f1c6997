// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and the host name.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
    public static final Block f_50016_ = reg("air", new Block(Properties.m_284310_()));
    /**
     * Blocks here set only a map colour, unlike Minecraft's, which also set strength, sound and
     * more.
     */
    public static final Block GRASS_BLOCK = reg("grass_block", new Block(Properties.m_284310_().m_284180_(MapColor.GRASS)));
    public static final Block STONE = reg("stone", new Block(Properties.m_284310_().m_284180_(MapColor.STONE)));
    public static final Block TNT = reg("tnt", new Block(Properties.m_284310_().m_284180_(MapColor.f_283906_)));
    public static final Block OAK_DOOR = reg("oak_door", new DoorBlock(Properties.m_284310_().m_284180_(MapColor.WOOD)));
    public static final Block OAK_TRAPDOOR = reg("oak_trapdoor", new TrapDoorBlock(Properties.m_284310_().m_284180_(MapColor.WOOD)));

    private static Block reg(String name, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", name), block);
        return block;
    }
}
