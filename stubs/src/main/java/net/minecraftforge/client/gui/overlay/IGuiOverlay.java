// Stand-in for Forge's IGuiOverlay: draws one HUD layer.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface IGuiOverlay {
    void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height);
}
