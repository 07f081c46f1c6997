/*
 * Registers a static client tick listener on the Forge event bus for the killfeedtacz mod, client
 * side only; its private constructor prevents instances.
 */
package org.ixlalin.killfeedtacz.cs.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "killfeedtacz", value = Dist.CLIENT)
public final class TeamSelectPromptHandler {
    private TeamSelectPromptHandler() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
    }
}
