// Stand-in for Forge's RegisterGuiOverlaysEvent: collects HUD overlays on the mod bus.
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    private final String modid;
    private final List<NamedGuiOverlay> overlays;

    public RegisterGuiOverlaysEvent(String modid, List<NamedGuiOverlay> overlays) {
        this.modid = modid;
        this.overlays = overlays;
    }

    /**
     * Forge takes the namespace from the mod being loaded, while this stub uses the constructor's
     * modid.
     */
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        overlays.add(new NamedGuiOverlay(new ResourceLocation(modid, id), overlay));
    }
}
