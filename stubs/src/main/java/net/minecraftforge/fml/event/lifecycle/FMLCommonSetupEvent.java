// Stand-in for Forge's FMLCommonSetupEvent: setup on both sides; queued work runs before the game starts.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
    /** Work handed to enqueueWork by any setup event; the loader runs it after the setup events. */
    public static final List<Runnable> QUEUED = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        QUEUED.add(work);
        return new CompletableFuture<>();
    }
}
