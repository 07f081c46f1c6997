// Stand-in for Minecraft's ItemStack: an item, a count and an optional tag.
package net.minecraft.world.item;

import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);
    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0; }

    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }

    public int m_41613_() { return m_41619_() ? 0 : count; }

    public void m_41764_(int count) { this.count = count; }

    public int m_41741_() { return m_41720_().m_41459_(); }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    public CompoundTag m_41783_() { return tag; }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void m_41751_(CompoundTag tag) { this.tag = tag; }

    public boolean m_150930_(Item other) { return m_41720_() == other; }

    public static boolean m_41656_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && java.util.Objects.equals(a.tag, b.tag);
    }

    /** Sets the custom name, kept in the tag's display compound. */
    public ItemStack m_41714_(Component name) {
        CompoundTag display = m_41784_().m_128469_("display");
        // Stores the name as a plain string, unlike Minecraft, which stores it as JSON text.
        display.m_128359_("Name", name.getString());
        tag.m_128365_("display", display);
        return this;
    }

    /** The custom name, else the translated item name, else the item id's path. */
    public Component m_41786_() {
        if (tag != null && !tag.m_128469_("display").m_128461_("Name").isEmpty()) {
            return Component.m_237113_(tag.m_128469_("display").m_128461_("Name"));
        }
        ResourceLocation id = m_41720_().m_204114_().m_205785_().m_135782_();
        String key = "item." + id.m_135827_() + "." + id.m_135815_();
        String name = Language.get(key);
        // Translates here and falls back to the id's path, unlike Minecraft, which returns a
        // translatable component of the item's description key.
        return Component.m_237113_(name.equals(key) ? id.m_135815_() : name);
    }

    @Override public String toString() {
        // Appends a non-empty tag, unlike Minecraft, which prints only the count and the item.
        return m_41619_() ? "empty" : count + " " + item + (tag == null || tag.m_128431_().isEmpty() ? "" : " " + tag);
    }
}
