// Stand-in for the gun mod's IGun: the gun item API the mod finds by reflection; ammo is kept in the stack's tag.
package com.tacz.guns.api.item;

import net.minecraft.world.item.ItemStack;

public interface IGun {
    default void setDummyAmmoAmount(ItemStack stack, int amount) { stack.m_41784_().m_128405_("DummyAmmo", amount); }

    default void setMaxDummyAmmoAmount(ItemStack stack, int amount) { stack.m_41784_().m_128405_("MaxDummyAmmo", amount); }
}
