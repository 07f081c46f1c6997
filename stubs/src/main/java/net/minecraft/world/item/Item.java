// Stand-in for Minecraft's Item: a registered item type with its max stack size.
package net.minecraft.world.item;

import net.minecraft.core.Holder;

public class Item {
    private final Holder.Reference<Item> holder = new Holder.Reference<>();
    private final int maxStackSize;

    public Item(Properties properties) { maxStackSize = properties.maxStackSize; }

    public Holder.Reference<Item> m_204114_() { return holder; }

    public int m_41459_() { return maxStackSize; }

    @Override public String toString() {
        // Gives the full id, or "unregistered", unlike Minecraft, which gives only the id's path.
        return holder.m_205785_() == null ? "unregistered" : holder.m_205785_().m_135782_().toString();
    }

    public static class Properties {
        int maxStackSize = 64;

        public Properties m_41487_(int size) {
            maxStackSize = size;
            return this;
        }
    }
}
