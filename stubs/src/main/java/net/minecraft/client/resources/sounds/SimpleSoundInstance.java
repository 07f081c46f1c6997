// Stand-in for Minecraft's SimpleSoundInstance: a user-interface sound with volume and pitch (m_119755_ takes pitch, then volume, as the game's does).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public record SimpleSoundInstance(SoundEvent sound, float volume, float pitch) implements SoundInstance {
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, volume, pitch);
    }

    public static SimpleSoundInstance m_263171_(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance(sound, 0.25f, pitch);
    }
}
