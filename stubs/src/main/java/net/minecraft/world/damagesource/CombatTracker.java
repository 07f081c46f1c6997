// Stand-in for Minecraft's CombatTracker: remembers the last damage to tell the death message.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class CombatTracker {
    private final LivingEntity owner;
    private DamageSource last;

    public CombatTracker(LivingEntity owner) { this.owner = owner; }

    public void recordDamage(DamageSource source) { last = source; }

    /**
     * Only "slain by" a player or "died", untranslated; Minecraft words it per damage type.
     */
    public Component m_19293_() {
        String name = owner instanceof Player p ? p.m_36316_().getName() : "Entity";
        if (last != null && last.m_7639_() instanceof Player killer && killer != owner) {
            return Component.m_237113_(name + " was slain by " + killer.m_36316_().getName());
        }
        return Component.m_237113_(name + " died");
    }
}
