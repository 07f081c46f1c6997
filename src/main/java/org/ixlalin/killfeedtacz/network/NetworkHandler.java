/*
 * Creates the mod's single network channel and registers its two packet types on it. The client
 * and server version checks accept only the exact string "1", so a peer reporting any other
 * protocol string is refused.
 */
package org.ixlalin.killfeedtacz.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

import org.ixlalin.killfeedtacz.network.packet.KillFeedPacket;
import org.ixlalin.killfeedtacz.network.packet.SpectatorCyclePacket;

public final class NetworkHandler {

    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("killfeedtacz", "main"),
            () -> PROTOCOL_VERSION,
            clientVersion -> PROTOCOL_VERSION.equals(clientVersion),
            serverVersion -> PROTOCOL_VERSION.equals(serverVersion)
    );

    /**
     * Discriminators come from this counter in registration order, so KillFeedPacket gets 0 and
     * SpectatorCyclePacket gets 1. Reordering the calls in register() changes the ids, and both
     * sides must agree on them.
     */
    private static int packetId = 0;

    private NetworkHandler() {
    }

    public static void register() {
        CHANNEL.registerMessage(
                packetId++,
                KillFeedPacket.class,
                KillFeedPacket::encode,
                KillFeedPacket::decode,
                KillFeedPacket::handle
        );
        CHANNEL.registerMessage(
                packetId++,
                SpectatorCyclePacket.class,
                SpectatorCyclePacket::encode,
                SpectatorCyclePacket::decode,
                SpectatorCyclePacket::handle
        );
    }
}
