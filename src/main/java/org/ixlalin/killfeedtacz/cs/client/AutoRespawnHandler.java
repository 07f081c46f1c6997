/*
 * Respawns automatically while the hub is enabled: at the end of each client tick, if a
 * DeathScreen is open and f_91074_ is non-null, it calls m_7583_ and then m_91152_(null), with
 * attempts spaced out by the static lastTryMs timestamp.
 */
package org.ixlalin.killfeedtacz.cs.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "killfeedtacz", value = Dist.CLIENT)
public final class AutoRespawnHandler {
    private static long lastTryMs = 0L;

    private AutoRespawnHandler() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (!ClientCsState.hubEnabled) return;
        if (!(mc.f_91080_ instanceof DeathScreen)) return;
        if (mc.f_91074_ == null) return;

        long now = System.currentTimeMillis();
        // An attempt at 1000 ms blocks retries until 1200 ms, and a skipped tick leaves lastTryMs
        // unchanged.
        if (now - lastTryMs < 200L) return; // stop krátkodobej spam pokusov
        lastTryMs = now;

        // požiada server o respawn
        mc.f_91074_.m_7583_();
        mc.m_91152_(null); // zruší DeathScreen (klientovo)
    }
}
