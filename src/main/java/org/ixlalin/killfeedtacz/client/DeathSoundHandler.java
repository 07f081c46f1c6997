package org.ixlalin.killfeedtacz.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "killfeedtacz", value = Dist.CLIENT)
public final class DeathSoundHandler {

    private DeathSoundHandler() {
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        // This is an identity check, so only the death of this client's own player entity plays
        // the sound.
        if (event.getEntity() != mc.f_91074_) {
            return;
        }
        mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_12347_, 0.35f, 0.85f));
    }
}
