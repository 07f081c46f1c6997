// Stand-in for Minecraft's LivingEntity: health, damage, death and effects.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    protected float health = 20;
    protected boolean dead;
    public final List<MobEffectInstance> effects = new ArrayList<>();
    private final CombatTracker tracker = new CombatTracker(this);

    protected LivingEntity(Level level) { super(level); }

    @Override public boolean m_6084_() { return !removed && health > 0; }

    public float health() { return health; }
    public boolean m_21224_() { return health <= 0; }
    /**
     * Fixed at 20; Minecraft reads the max-health attribute.
     */
    public float m_21233_() { return 20; }

    public void m_21153_(float value) {
        health = Math.max(0, Math.min(m_21233_(), value));
        if (health > 0) dead = false;
    }

    public ItemStack m_21205_() { return ItemStack.f_41583_; }
    public CombatTracker m_21231_() { return tracker; }

    public boolean m_7292_(MobEffectInstance effect) {
        // Replaces any effect of the same kind outright; Minecraft merges, keeping the stronger or
        // longer one.
        effects.removeIf(e -> e.effect == effect.effect);
        return effects.add(effect);
    }

    public boolean m_21219_() {
        boolean had = !effects.isEmpty();
        effects.clear();
        return had;
    }

    /** Whether no solid block stands between the two entities' eyes. */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != level) return false;
        Vec3 from = m_146892_(), to = other.m_146892_();
        double dist = to.m_82546_(from).m_82553_();
        for (double d = 0; d < dist; d += 0.1) {
            Vec3 p = from.m_82520_((to.f_82479_ - from.f_82479_) * d / dist, (to.f_82480_ - from.f_82480_) * d / dist, (to.f_82481_ - from.f_82481_) * d / dist);
            if (level.m_8055_(net.minecraft.core.BlockPos.containing(p.f_82479_, p.f_82480_, p.f_82481_)).m_60734_() != Blocks.f_50016_) return false;
        }
        return true;
    }

    public void m_6074_() { hurt(new DamageSource(new net.minecraft.world.damagesource.DamageType("genericKill"), null, null), Float.MAX_VALUE); }

    /** Attack, hurt, then death at 0 health; each step posts its Forge event. */
    public boolean hurt(DamageSource source, float amount) {
        if (!m_6084_() || m_5833_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source))) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        tracker.recordDamage(source);
        // The event's amount comes off whole, with no armor, invulnerability frames or hurt
        // cooldown, unlike Minecraft.
        health = Math.max(0, health - hurt.getAmount());
        if (health <= 0) die(source);
        return true;
    }

    public void die(DamageSource source) {
        if (dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            health = Math.max(health, 1);
            return;
        }
        dead = true;
        health = 0;
        onDied(source);
    }

    protected void onDied(DamageSource source) {}

    @Override public void tick() {
        effects.forEach(e -> e.duration--);
        effects.removeIf(e -> e.duration <= 0);
    }
}
