// Stand-in for blaze3d's RenderSystem: GuiGraphics always blends, so this does nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {}

    public static void enableBlend() {}
}
