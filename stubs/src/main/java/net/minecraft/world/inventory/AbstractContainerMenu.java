// Stand-in for Minecraft's AbstractContainerMenu: the open container's stack held on the cursor.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class AbstractContainerMenu {
    private ItemStack carried = ItemStack.f_41583_;

    public ItemStack m_142621_() { return carried; }

    public void m_142503_(ItemStack stack) { carried = stack; }
}
