/*
 * Lets a spectator step between watched players. Two key mappings, A and D by default, are
 * registered on the mod bus. At the end of each client tick, the nested Runtime class reads them
 * and sends one SpectatorCyclePacket per press, with -1 for previous and 1 for next. Nothing is
 * sent while a screen is open, or when there is no player or game mode.
 */
package org.ixlalin.killfeedtacz.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.level.GameType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;
import org.ixlalin.killfeedtacz.network.NetworkHandler;
import org.ixlalin.killfeedtacz.network.packet.SpectatorCyclePacket;

@Mod.EventBusSubscriber(modid = "killfeedtacz", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SpectatorInputHandler {

    /**
     * These share their default keys with strafing, which is why clicks outside spectator mode are
     * drained below.
     */
    private static final KeyMapping SPEC_PREV = new KeyMapping(
            "key.killfeedtacz.spec_prev",
            GLFW.GLFW_KEY_A,
            "key.categories.killfeedtacz"
    );

    private static final KeyMapping SPEC_NEXT = new KeyMapping(
            "key.killfeedtacz.spec_next",
            GLFW.GLFW_KEY_D,
            "key.categories.killfeedtacz"
    );

    private SpectatorInputHandler() {
    }

    @SubscribeEvent
    public static void registerKeys(final RegisterKeyMappingsEvent event) {
        event.register(SPEC_PREV);
        event.register(SPEC_NEXT);
    }

    /**
     * Runtime has no bus set, so it is on the Forge bus where tick events are posted, unlike the
     * outer class on the mod bus.
     */
    @Mod.EventBusSubscriber(modid = "killfeedtacz", value = Dist.CLIENT)
    public static class Runtime {
        @SubscribeEvent
        public static void onClientTick(final TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null || mc.f_91072_ == null || mc.f_91080_ != null) {
                return;
            }
            if (mc.f_91072_.m_105295_() != GameType.SPECTATOR) {
                // A and D also strafe: clicks made outside spectator are dropped, not sent later.
                while (SPEC_PREV.m_90859_() || SPEC_NEXT.m_90859_()) {
                }
                return;
            }

            // Each queued click sends its own packet, so two quick presses move two steps. The
            // previous clicks are all handled before the next ones.
            while (SPEC_PREV.m_90859_()) {
                NetworkHandler.CHANNEL.sendToServer(new SpectatorCyclePacket(-1));
            }
            while (SPEC_NEXT.m_90859_()) {
                NetworkHandler.CHANNEL.sendToServer(new SpectatorCyclePacket(1));
            }
        }
    }
}
