/*
 * Sends a pickup request for one dropped item each time the pickup key is pressed. The key is
 * registered on the mod bus, and the nested Runtime class reads presses at the end of each client
 * tick on the default bus. Each press picks a target with findTargetItem and sends its entity id
 * in a PickupItemPacket, or -1 if no target is found. Nothing is sent while the player field is
 * null or ClientCsState.hubEnabled is false.
 */
package org.ixlalin.killfeedtacz.cs.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;
import org.ixlalin.killfeedtacz.cs.network.CsNetwork;
import org.ixlalin.killfeedtacz.cs.network.packet.PickupItemPacket;

@Mod.EventBusSubscriber(modid = "killfeedtacz", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class PickupKeyHandler {
    /**
     * The default binding is G; players can rebind it once it is registered below.
     */
    public static final KeyMapping PICKUP_KEY =
            new KeyMapping("key.killfeedtacz.pickup", GLFW.GLFW_KEY_G, "key.categories.killfeedtacz");

    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(PICKUP_KEY);
    }

    @Mod.EventBusSubscriber(modid = "killfeedtacz", value = Dist.CLIENT)
    public static class Runtime {
        @SubscribeEvent
        public static void onTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null || !ClientCsState.hubEnabled) {
                // Presses made with the mode off are dropped, not sent once it turns on.
                while (PICKUP_KEY.m_90859_()) {
                }
                return;
            }

            // Each queued press sends its own packet and runs the target search again.
            while (PICKUP_KEY.m_90859_()) {
                ItemEntity target = findTargetItem(mc);
                // With no target the packet carries -1 rather than being skipped, so every press
                // reaches the server.
                CsNetwork.CHANNEL.sendToServer(new PickupItemPacket(target == null ? -1 : target.m_19879_()));
            }
        }
    }

    /**
     * An entity already under the crosshair wins outright. Otherwise items within 4.5 blocks that
     * lie near the view line are scored, and the lowest score wins. If none qualify, the nearest
     * item in a 3.0 box is used. Returns null when either client field is null or no item is
     * found.
     */
    public static ItemEntity findTargetItem(Minecraft mc) {
        if (mc.f_91074_ == null || mc.f_91073_ == null) return null;
        Entity hit = mc.f_91076_;
        if (hit instanceof ItemEntity hitItem) {
            return hitItem;
        }
        Vec3 eye = mc.f_91074_.m_146892_();
        Vec3 look = mc.f_91074_.m_20154_().m_82541_();

        ItemEntity best = null;
        double bestScore = Double.MAX_VALUE;
        for (ItemEntity item : mc.f_91073_.m_45976_(ItemEntity.class, mc.f_91074_.m_20191_().m_82400_(4.5D))) {
            // The target point is raised 0.10 above the item's position before measuring from the
            // eye.
            Vec3 to = item.m_20182_().m_82520_(0.0D, 0.10D, 0.0D).m_82546_(eye);
            double dist = to.m_82553_();
            // Items right at the eye (under 0.05) are skipped as well as far ones, since the box
            // corners can reach past 4.5.
            if (dist > 4.5D || dist < 0.05D) continue;
            double dot = to.m_82541_().m_82526_(look);
            if (dot < 0.82D) continue; // near center screen
            // A lower score is better, and the (2 - dot) factor favours centred items. For
            // example, dist 2.0 and dot 0.90 give 2.2, while dist 1.5 and dot 0.85 give 1.725, so
            // the nearer, slightly off-centre item wins.
            double score = dist * (2.0D - dot);
            if (score < bestScore) {
                bestScore = score;
                best = item;
            }
        }
        if (best != null) return best;

        // Fallback: nearest item close to player
        double nearest = Double.MAX_VALUE;
        // This fallback ignores view direction; it keeps the item with the smallest m_20280_ value
        // in the smaller 3.0 box.
        for (ItemEntity item : mc.f_91073_.m_45976_(ItemEntity.class, mc.f_91074_.m_20191_().m_82400_(3.0D))) {
            double d = mc.f_91074_.m_20280_(item);
            if (d < nearest) {
                nearest = d;
                best = item;
            }
        }
        return best;
    }
}
