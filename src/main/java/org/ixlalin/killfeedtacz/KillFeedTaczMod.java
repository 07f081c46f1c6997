/*
 * Entry point built by Forge when the mod loads. The constructor adds the common setup listener
 * and the block and item deferred registers to the mod event bus. It also puts a
 * ServerKillFeedEvents, a SpectatorEnforcer and the held RoundManager instance on the global Forge
 * bus. Network channels are registered later, in common setup. The nested client class hooks the
 * overlay renderer's init into client setup.
 */
package org.ixlalin.killfeedtacz;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.ixlalin.killfeedtacz.client.ClientOverlayRenderer;
import org.ixlalin.killfeedtacz.cs.content.CsBlocks;
import org.ixlalin.killfeedtacz.cs.content.CsItems;
import org.ixlalin.killfeedtacz.cs.manager.RoundManager;
import org.ixlalin.killfeedtacz.cs.network.CsNetwork;
import org.ixlalin.killfeedtacz.network.NetworkHandler;
import org.ixlalin.killfeedtacz.server.ServerKillFeedEvents;
import org.ixlalin.killfeedtacz.server.SpectatorEnforcer;

@Mod("killfeedtacz")
public class KillFeedTaczMod {

    public static final String MODID = "killfeedtacz";
    /**
     * A single instance, kept in a field so the object registered on the Forge bus is the one this
     * mod holds.
     */
    private final RoundManager roundManager = new RoundManager();

    public KillFeedTaczMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.addListener(this::commonSetup);
        CsBlocks.BLOCKS.register(modEventBus);
        CsItems.ITEMS.register(modEventBus);

        MinecraftForge.EVENT_BUS.register(new ServerKillFeedEvents());
        MinecraftForge.EVENT_BUS.register(new SpectatorEnforcer());
        MinecraftForge.EVENT_BUS.register(roundManager);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork runs the two channel registrations on the main thread after parallel mod
        // setup, in this order, rather than on a setup worker thread.
        event.enqueueWork(() -> {
            NetworkHandler.register();
            CsNetwork.register();
        });
    }

    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {
        @SubscribeEvent
        public static void onClientSetup(final FMLClientSetupEvent event) {
            // Dist.CLIENT keeps this off dedicated servers, so the manager is only put on the
            // event bus where there is a screen to draw on.
            event.enqueueWork(ClientOverlayRenderer::init);
        }
    }
}
