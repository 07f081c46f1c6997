// Stand-in for Minecraft's Player: profile, inventory, abilities, dropping and picking up items.
package net.minecraft.world.entity.player;

import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;

public abstract class Player extends LivingEntity {
    /**
     * Offhand is missing, so its changes post no equipment-change event as they would in
     * Minecraft.
     */
    private static final EquipmentSlot[] SLOTS = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.MAINHAND};
    protected final GameProfile profile;
    protected final Inventory inventory;
    private final Abilities abilities = new Abilities();
    private final ItemStack[] lastEquipment = new ItemStack[SLOTS.length];
    public AbstractContainerMenu f_36096_ = new AbstractContainerMenu();

    protected Player(Level level, GameProfile profile, Inventory inventory) {
        super(level);
        this.profile = profile;
        this.inventory = inventory;
        this.uuid = profile.getId();
    }

    @Override public float height() { return 1.8f; }
    @Override public float eyeHeight() { return 1.62f; }
    @Override public String m_6302_() { return profile.getName(); }

    public GameProfile m_36316_() { return profile; }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    @Override public ItemStack m_21205_() { return inventory.selected(); }

    public void m_6885_() {}

    public void m_5661_(Component message, boolean actionBar) {}

    /** Throws the stack on the ground in front of the player; it can be picked up after 2 s. */
    public ItemEntity m_36176_(ItemStack stack, boolean dying) {
        if (stack.m_41619_()) return null;
        // The flag is ignored and no motion is given; Minecraft scatters the item when it is set
        // and otherwise throws it forward.
        ItemEntity item = new ItemEntity(level, x, y + eyeHeight() - 0.3, z, stack);
        item.pickupDelay = 40;
        level.m_7967_(item);
        return item;
    }

    @Override protected void onDied(DamageSource source) {
        if (m_5833_()) return;
        // Ignores the keepInventory rule, which Minecraft checks before dropping.
        for (List<ItemStack> list : inventory.compartments()) {
            for (int i = 0; i < list.size(); i++) {
                m_36176_(list.get(i), true);
                list.set(i, ItemStack.f_41583_);
            }
        }
    }

    @Override public void tick() {
        super.tick();
        for (int i = 0; i < SLOTS.length; i++) {
            ItemStack now = i < 4 ? inventory.f_35975_.get(i) : m_21205_();
            ItemStack last = lastEquipment[i] == null ? ItemStack.f_41583_ : lastEquipment[i];
            if (ItemStack.m_41656_(now, last) && now.m_41613_() == last.m_41613_()) continue;
            MinecraftForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, SLOTS[i], last, now.m_41777_()));
            lastEquipment[i] = (i < 4 ? inventory.f_35975_.get(i) : m_21205_()).m_41777_();
        }
        if (!m_6084_() || m_5833_()) return;
        for (ItemEntity item : level.m_45976_(ItemEntity.class, m_20191_().m_82400_(1.0))) item.playerTouch(this);
    }
}
