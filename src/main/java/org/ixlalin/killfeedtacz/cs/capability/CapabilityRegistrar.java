/*
 * Registers the IMoney and IPlayerStats capability types on the mod event bus, which the MONEY_CAP
 * and STATS_CAP tokens in CapabilityHandler need before players can carry them.
 */
package org.ixlalin.killfeedtacz.cs.capability;

import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "killfeedtacz", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CapabilityRegistrar {
    private CapabilityRegistrar() {}

    @SubscribeEvent
    public static void onRegisterCaps(RegisterCapabilitiesEvent event) {
        event.register(IMoney.class);
        event.register(IPlayerStats.class);
    }
}
