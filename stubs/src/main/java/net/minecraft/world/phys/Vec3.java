// Stand-in for Minecraft's Vec3: an immutable 3D vector.
package net.minecraft.world.phys;

public class Vec3 {
    public static final Vec3 f_82478_ = new Vec3(0, 0, 0);
    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;

    public Vec3(double x, double y, double z) {
        f_82479_ = x;
        f_82480_ = y;
        f_82481_ = z;
    }

    public Vec3 m_82520_(double x, double y, double z) { return new Vec3(f_82479_ + x, f_82480_ + y, f_82481_ + z); }

    public Vec3 m_82546_(Vec3 o) { return m_82520_(-o.f_82479_, -o.f_82480_, -o.f_82481_); }

    public Vec3 scale(double f) { return new Vec3(f_82479_ * f, f_82480_ * f, f_82481_ * f); }

    public double m_82553_() { return Math.sqrt(m_82526_(this)); }

    public Vec3 m_82541_() {
        double len = m_82553_();
        return len < 1.0E-4 ? f_82478_ : scale(1 / len);
    }

    public double m_82526_(Vec3 o) { return f_82479_ * o.f_82479_ + f_82480_ * o.f_82480_ + f_82481_ * o.f_82481_; }

    public double m_82557_(Vec3 o) { return m_82546_(o).m_82526_(m_82546_(o)); }

    public double m_82554_(Vec3 o) { return Math.sqrt(m_82557_(o)); }

    /**
     * Rounds to two decimals without brackets, unlike Minecraft's bracketed, comma-separated form.
     */
    @Override public String toString() { return String.format(java.util.Locale.ROOT, "%.2f %.2f %.2f", f_82479_, f_82480_, f_82481_); }
}
