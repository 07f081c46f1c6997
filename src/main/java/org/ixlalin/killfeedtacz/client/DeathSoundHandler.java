package org.ixlalin.killfeedtacz.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "killfeedtacz", value = Dist.CLIENT)
public final class DeathSoundHandler {

    /** Whether this client's own player was dead at the last tick, so each death plays once. */
    private static boolean wasDead;

    private DeathSoundHandler() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // START sees the health the server sent, before this tick's auto respawn.
        if (event.phase != TickEvent.Phase.START) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        // Only this client's own player turning dead plays the sound; the client sees that on a
        // dedicated server too.
        boolean dead = mc.f_91074_.m_21224_();
        if (dead && !wasDead) {
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_12347_, 0.35f, 0.85f));
        }
        wasDead = dead;
    }
}
