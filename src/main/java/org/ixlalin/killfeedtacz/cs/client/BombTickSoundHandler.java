package org.ixlalin.killfeedtacz.cs.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "killfeedtacz", value = Dist.CLIENT)
public final class BombTickSoundHandler {

    // posledná sekunda, kedy sme spustili normálny tik (nad 10s)
    private static int lastSecond = -1;

    // pri 10s a menej robíme fast tik každých 500ms
    private static long nextFastTickMs = 0L;

    private BombTickSoundHandler() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        if (!ClientCsState.hubEnabled || !ClientCsState.bombPlanted) {
            reset();
            return;
        }

        // Negative countdown values clamp to 0, so the fast-phase pitch stays within 1.00 to 1.30.
        int sec = Math.max(0, ClientCsState.bombSeconds);

        // 1) nad 10s: normálny tik každú sekundu (menšia hlasitosť)
        if (sec > 10) {
            // Because lastSecond starts at -1, the first tick after a reset always plays.
            if (sec != lastSecond) {
                play(0.20f, 0.9f);
                lastSecond = sec;
            }
            return;
        }

        // 2) 10s a menej -> fast tik každých 500ms, výška tónu postupne stúpa
        long now = System.currentTimeMillis();
        // ak bombita bola plantnutá a sme v 0..10, sme v "posledných 10s"
        if (now >= nextFastTickMs) {
            // Pitch rises 0.03 per second below 10: 10s gives 1.00, 3s gives 1.21, 0s gives 1.30.
            float pitch = 1.00f + (10 - sec) * 0.03f;
            play(0.23f, pitch);
            nextFastTickMs = now + 500L; // 2x za sekundu
        }

        // Kept current here too, so a value later above 10 is compared with the latest second.
        lastSecond = sec;
    }

    private static void play(float volume, float pitch) {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_12444_, pitch, volume));
    }

    /**
     * With nextFastTickMs at 0, the next planted bomb that starts at 10s or less ticks at once.
     */
    private static void reset() {
        lastSecond = -1;
        nextFastTickMs = 0L;
    }
}
