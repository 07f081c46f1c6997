// Stand-in for Minecraft's ArmorStand: used by the mod as a floating name line.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public ArmorStand(Level level, double x, double y, double z) {
        super(level);
        m_6021_(x, y, z);
    }

    @Override public float height() { return data.m_128471_("Marker") ? 0 : 1.975f; }
}
