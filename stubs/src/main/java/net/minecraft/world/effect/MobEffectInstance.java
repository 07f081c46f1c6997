// Stand-in for Minecraft's MobEffectInstance: an effect with duration and amplifier.
package net.minecraft.world.effect;

public class MobEffectInstance {
    public final MobEffect effect;
    public int duration;
    public final int amplifier;

    /**
     * Ambient, visible and showIcon are dropped; Minecraft keeps them.
     */
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    @Override public String toString() { return effect + " " + amplifier + " (" + duration + " ticks)"; }
}
