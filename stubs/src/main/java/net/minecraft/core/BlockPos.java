// Stand-in for Minecraft's BlockPos: an immutable block position.
package net.minecraft.core;

public class BlockPos {
    private final int x, y, z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int m_123341_() { return x; }
    public int m_123342_() { return y; }
    public int m_123343_() { return z; }

    /** Squared distance between the two positions. */
    public double m_123331_(BlockPos o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Whether the other position lies closer than the given distance. */
    public boolean m_123314_(BlockPos o, double distance) {
        return m_123331_(o) < distance * distance;
    }

    public BlockPos m_7949_() { return this; }

    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }

    @Override public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override public int hashCode() { return (x * 31 + y) * 31 + z; }

    /**
     * Prints bare "x y z"; Minecraft's prints the class name with labelled x, y and z.
     */
    @Override public String toString() { return x + " " + y + " " + z; }
}
