// Stand-in for Minecraft's ItemEntity: a stack lying on the ground, picked up by touching players.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

import standin.Console;

public class ItemEntity extends Entity {
    private final ItemStack stack;
    public int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(level);
        m_6021_(x, y, z);
        this.stack = stack;
    }

    public void m_32060_() { pickupDelay = 10; }

    public ItemStack m_32055_() { return stack; }

    @Override public float height() { return 0.25f; }

    /**
     * No gravity, merging or five-minute despawn here, unlike Minecraft; the entity only counts
     * down and goes once empty.
     */
    @Override public void tick() {
        if (pickupDelay > 0) pickupDelay--;
        if (stack.m_41619_()) m_146870_();
    }

    public void playerTouch(Player player) {
        if (removed || pickupDelay > 0 || MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(player, this))) return;
        int before = stack.m_41613_();
        String what = stack.m_41720_().toString();
        if (player.m_150109_().m_36054_(stack)) m_146870_();
        if (stack.m_41613_() < before) Console.line("[world] " + player.m_36316_().getName() + " picked up " + what);
    }
}
