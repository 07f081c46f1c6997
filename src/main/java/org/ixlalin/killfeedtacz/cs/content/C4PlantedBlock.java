package org.ixlalin.killfeedtacz.cs.content;

import net.minecraft.world.level.block.Block;

/**
 * The planted bomb. BombManager places its default state at the site when a plant finishes and
 * removes it on defuse or explosion; being a solid block, the defuse aim ray hits it.
 */
public class C4PlantedBlock extends Block {
    public C4PlantedBlock(Properties properties) {
        super(properties);
    }
}
