// Stand-in for Minecraft's MapColor: the colour a block shows on maps.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor GRASS = new MapColor(0x7FB238);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor f_283906_ = new MapColor(0xD83A3A);
    public final int f_283871_;

    public MapColor(int rgb) { f_283871_ = rgb; }
}
