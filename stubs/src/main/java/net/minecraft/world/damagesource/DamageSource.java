// Stand-in for Minecraft's DamageSource: the type of damage and who caused it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    private final Entity causing;
    private final Entity direct;

    /**
     * Takes the type directly, where Minecraft takes a registry holder of it.
     */
    public DamageSource(DamageType type, Entity causing, Entity direct) {
        this.type = type;
        this.causing = causing;
        this.direct = direct;
    }

    public Entity m_7639_() { return causing; }

    public Entity m_7640_() { return direct; }

    public DamageType m_269415_() { return type; }

    public String m_19385_() { return type.f_268677_(); }
}
