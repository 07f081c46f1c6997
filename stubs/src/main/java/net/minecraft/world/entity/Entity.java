// Stand-in for Minecraft's Entity: a thing in the level with a position, look, tags and capabilities.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class Entity {
    private static int nextId = 1;
    protected Level level;
    protected UUID uuid = UUID.randomUUID();
    private final int id = nextId++;
    public double x, y, z;
    public float yaw, pitch;
    protected boolean removed;
    private final Set<String> tags = new HashSet<>();
    private Component customName;
    private boolean customNameVisible;
    private Vec3 motion = Vec3.f_82478_;
    /** Saved fields that the host does not model (read back by m_20258_). */
    protected CompoundTag data = new CompoundTag();
    protected final List<ICapabilityProvider> caps = new ArrayList<>();
    private boolean capsValid = true;

    protected Entity(Level level) {
        this.level = level;
        AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<>(Entity.class, this);
        MinecraftForge.EVENT_BUS.post(event);
        caps.addAll(event.getCapabilities().values());
    }

    public abstract float height();

    public float eyeHeight() { return height() * 0.85f; }

    public void tick() {}

    public UUID m_20148_() { return uuid; }
    public int m_19879_() { return id; }
    public boolean m_6084_() { return !removed; }
    public boolean m_5833_() { return false; }
    public boolean m_213877_() { return removed; }
    public void m_146870_() { removed = true; }
    public void revive() { removed = false; }
    public Level m_9236_() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer m_20194_() { return level.server(); }
    public String m_6302_() { return uuid.toString(); }
    public boolean m_20310_(int permission) { return false; }

    public Team m_5647_() { return level.scoreboard().teamOf(m_6302_()); }

    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.containing(x, y, z); }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public float m_146908_() { return yaw; }
    public float m_146909_() { return pitch; }
    public float m_20206_() { return height(); }
    public Vec3 m_146892_() { return new Vec3(x, y + eyeHeight(), z); }

    public Vec3 m_20154_() {
        double yr = Math.toRadians(yaw), pr = Math.toRadians(pitch);
        return new Vec3(-Math.sin(yr) * Math.cos(pr), -Math.sin(pr), Math.cos(yr) * Math.cos(pr));
    }

    /**
     * Half-width is 0.3 for entities at least 1 tall and 0.125 otherwise; Minecraft takes each
     * type's own width.
     */
    public AABB m_20191_() {
        double w = height() >= 1 ? 0.3 : 0.125;
        return new AABB(x - w, y, z - w, x + w, y + height(), z + w);
    }

    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity o) { return m_20275_(o.x, o.y, o.z); }

    public void m_6021_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_20256_(Vec3 motion) { this.motion = motion; }

    public Vec3 motion() { return motion; }

    /** The first non-air block along the look ray within the distance, else a miss. */
    public HitResult m_19907_(double distance, float partialTicks, boolean fluids) {
        // Ignores partialTicks and fluids and checks only whether each block sampled every 0.05
        // along the ray is air; Minecraft traces block shapes.
        Vec3 eye = m_146892_(), look = m_20154_();
        BlockPos before = BlockPos.containing(eye.f_82479_, eye.f_82480_, eye.f_82481_);
        for (double d = 0; d <= distance; d += 0.05) {
            Vec3 p = eye.m_82520_(look.f_82479_ * d, look.f_82480_ * d, look.f_82481_ * d);
            BlockPos pos = BlockPos.containing(p.f_82479_, p.f_82480_, p.f_82481_);
            if (level.m_8055_(pos).m_60734_() != Blocks.f_50016_) return new BlockHitResult(pos, before, false);
            before = pos;
        }
        return new BlockHitResult(before, before, true);
    }

    public Set<String> m_19880_() { return tags; }
    /**
     * No cap on the count; Minecraft refuses a new tag once 1024 are held.
     */
    public boolean m_20049_(String tag) { return tags.add(tag); }
    public void m_6593_(Component name) { customName = name; }
    public Component customName() { return customName; }
    public void m_20340_(boolean visible) { customNameVisible = visible; }
    public boolean customNameVisible() { return customNameVisible; }
    /**
     * Only stored in the saved data; hurt never reads it, unlike Minecraft, where an invulnerable
     * entity ignores most damage.
     */
    public void m_20225_(boolean invulnerable) { data.m_128379_("Invulnerable", invulnerable); }

    /**
     * Writes only the fields kept in data; Minecraft also saves position, motion, rotation, UUID
     * and tags.
     */
    public CompoundTag m_20240_(CompoundTag tag) {
        for (String key : data.m_128431_()) tag.m_128365_(key, data.m_128423_(key).m_6426_());
        return tag;
    }

    /**
     * Takes the tag's copy as data and reads no position or UUID from it.
     */
    public void m_20258_(CompoundTag tag) { data = tag.m_6426_(); }

    public <T> LazyOptional<T> getCapability(Capability<T> cap) {
        if (!capsValid) return LazyOptional.empty();
        for (ICapabilityProvider provider : caps) {
            LazyOptional<T> found = provider.getCapability(cap, null);
            if (found.isPresent()) return found;
        }
        return LazyOptional.empty();
    }

    public List<ICapabilityProvider> capabilityProviders() { return caps; }

    public void invalidateCaps() { capsValid = false; }
    public void reviveCaps() { capsValid = true; }
}
