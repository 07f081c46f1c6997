// Stand-in for Minecraft's BlockBehaviour and its Properties: what a block is built from.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public static class Properties {
        public MapColor mapColor = MapColor.NONE;
        /**
         * In this stub these settings are only stored on the builder.
         */
        public float hardness;
        public float resistance;
        public SoundType sound;
        public boolean occludes = true;

        public static Properties m_284310_() { return new Properties(); }

        public Properties m_284180_(MapColor color) {
            mapColor = color;
            return this;
        }

        public Properties m_60913_(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = resistance;
            return this;
        }

        public Properties m_60918_(SoundType sound) {
            this.sound = sound;
            return this;
        }

        public Properties m_60955_() {
            occludes = false;
            return this;
        }
    }
}
