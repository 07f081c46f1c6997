// Stand-in for Minecraft's Inventory: 36 main slots (0-8 the hotbar), 4 armor slots and the offhand.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.withSize(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.withSize(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.withSize(1, ItemStack.f_41583_);
    public int f_35977_;
    public int changes;

    public ItemStack selected() { return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_; }

    public List<NonNullList<ItemStack>> compartments() { return List.of(f_35974_, f_35975_, f_35976_); }

    /** Merges into matching stacks, then takes the first empty main slot; false when not all fitted. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // Only main slots are merged into; Minecraft tries the selected slot and the offhand
        // first.
        for (ItemStack s : f_35974_) {
            if (s.m_41619_() || !ItemStack.m_41656_(s, stack) || s.m_41613_() >= s.m_41741_()) continue;
            int move = Math.min(stack.m_41613_(), s.m_41741_() - s.m_41613_());
            s.m_41764_(s.m_41613_() + move);
            stack.m_41764_(stack.m_41613_() - move);
            if (stack.m_41613_() <= 0) return true;
        }
        for (int i = 0; i < f_35974_.size(); i++) {
            if (!f_35974_.get(i).m_41619_()) continue;
            // The whole remaining count goes into one empty slot, even past the stack limit;
            // Minecraft fills empty slots up to each stack's maximum.
            f_35974_.set(i, stack.m_41777_());
            stack.m_41764_(0);
            return true;
        }
        return false;
    }

    public boolean m_36063_(ItemStack stack) {
        for (List<ItemStack> list : compartments()) {
            for (ItemStack s : list) if (!s.m_41619_() && ItemStack.m_41656_(s, stack)) return true;
        }
        return false;
    }

    /** The first main slot holding the same item with the same tag, or -1. */
    public int m_36030_(ItemStack stack) {
        for (int i = 0; i < f_35974_.size(); i++) if (!f_35974_.get(i).m_41619_() && ItemStack.m_41656_(stack, f_35974_.get(i))) return i;
        return -1;
    }

    public ItemStack m_8016_(int slot) {
        ItemStack stack = f_35974_.get(slot);
        f_35974_.set(slot, ItemStack.f_41583_);
        return stack;
    }

    public void m_6211_() { compartments().forEach(List::clear); }

    public void m_6596_() { changes++; }
}
