// Stand-in for Minecraft's SoundManager: played sounds are printed with the local player's name.
package net.minecraft.client.sounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;

import standin.Console;

public class SoundManager {
    public void m_120367_(SoundInstance sound) {
        Minecraft mc = Minecraft.m_91087_();
        String who = mc.f_91074_ == null ? "client" : mc.f_91074_.m_36316_().getName();
        Console.line(who + " [sound] " + sound.sound());
    }
}
