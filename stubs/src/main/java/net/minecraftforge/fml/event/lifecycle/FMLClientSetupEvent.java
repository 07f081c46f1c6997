// Stand-in for Forge's FMLClientSetupEvent: client setup; queued work runs before the game starts.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        FMLCommonSetupEvent.QUEUED.add(work);
        return new CompletableFuture<>();
    }
}
