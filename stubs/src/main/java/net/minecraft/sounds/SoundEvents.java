// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays (ids after their use in the mod).
package net.minecraft.sounds;

public class SoundEvents {
    public static final SoundEvent f_11871_ = new SoundEvent("minecraft:entity.experience_orb.pickup");
    public static final SoundEvent f_11913_ = new SoundEvent("minecraft:entity.generic.explode");
    public static final SoundEvent f_12347_ = new SoundEvent("minecraft:item.shield.break");
    public static final SoundEvent f_12444_ = new SoundEvent("minecraft:block.note_block.hat");
    public static final SoundEvent f_12490_ = new SoundEvent("minecraft:ui.button.click");
    public static final SoundEvent f_12512_ = new SoundEvent("minecraft:entity.dragon_fireball.explode");
}
