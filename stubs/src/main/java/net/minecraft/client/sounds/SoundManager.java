// Stand-in for Minecraft's SoundManager: played sounds are printed with the local player's name, and a SimpleSoundInstance's volume and pitch.
package net.minecraft.client.sounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

import standin.Console;

public class SoundManager {
    public void m_120367_(SoundInstance sound) {
        Minecraft mc = Minecraft.m_91087_();
        String who = mc.f_91074_ == null ? "client" : mc.f_91074_.m_36316_().getName();
        String level = sound instanceof SimpleSoundInstance simple ? " volume " + simple.volume() + " pitch " + simple.pitch() : "";
        Console.line(who + " [sound] " + sound.sound() + level);
    }
}
