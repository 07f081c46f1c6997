// Stand-in for Minecraft's MobEffects: the effect the mod applies (slowness).
package net.minecraft.world.effect;

public class MobEffects {
    public static final MobEffect f_19597_ = new MobEffect("slowness");
}
