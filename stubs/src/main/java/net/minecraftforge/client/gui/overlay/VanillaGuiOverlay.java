// Stand-in for Forge's VanillaGuiOverlay: the game's own HUD layers (only the tab player list here).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    PLAYER_LIST("player_list");

    private final ResourceLocation id;

    VanillaGuiOverlay(String path) { id = new ResourceLocation("minecraft", path); }

    public ResourceLocation id() { return id; }
}
