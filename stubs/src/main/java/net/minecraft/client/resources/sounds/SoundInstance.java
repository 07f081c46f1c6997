// Stand-in for Minecraft's SoundInstance: a sound to play on the client.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public interface SoundInstance {
    SoundEvent sound();
}
