// Stand-in for Forge's ForgeGui: the in-game HUD passed to overlays.
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
