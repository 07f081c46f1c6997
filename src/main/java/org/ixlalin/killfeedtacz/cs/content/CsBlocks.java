/*
 * Registers the planted-bomb block under the killfeedtacz namespace through a deferred register,
 * whose supplier builds the C4PlantedBlock only when the registry fires.
 */
package org.ixlalin.killfeedtacz.cs.content;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class CsBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "killfeedtacz");

    /**
     * C4_PLANTED.get() is valid only after registration; BombManager calls it when it places the
     * planted bomb at the active site.
     */
    public static final RegistryObject<Block> C4_PLANTED = BLOCKS.register("c4_planted", () -> new C4PlantedBlock(
            BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(3.0F, 1200.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()
    ));

    private CsBlocks() {
    }
}
