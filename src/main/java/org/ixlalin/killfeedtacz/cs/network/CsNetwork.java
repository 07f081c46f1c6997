/*
 * Sets up one Forge SimpleChannel for the mode's packets and binds each packet class to a numeric
 * id along with its encode, decode and handle methods. register must run once, before any packet
 * is sent, because it advances a shared static counter; a second call would give the same classes
 * new ids and register them again. Client and server must register the same classes in the same
 * order, since each id comes only from its position in that order.
 */
package org.ixlalin.killfeedtacz.cs.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

import org.ixlalin.killfeedtacz.cs.network.packet.BuyItemPacket;
import org.ixlalin.killfeedtacz.cs.network.packet.GameStatePacket;
import org.ixlalin.killfeedtacz.cs.network.packet.PickupItemPacket;
import org.ixlalin.killfeedtacz.cs.network.packet.PlayerDataSyncPacket;
import org.ixlalin.killfeedtacz.cs.network.packet.RoundEndPacket;
import org.ixlalin.killfeedtacz.cs.network.packet.ScoreboardDataPacket;
import org.ixlalin.killfeedtacz.cs.network.packet.ShopCatalogSyncPacket;
import org.ixlalin.killfeedtacz.cs.network.packet.TeamSelectPacket;

public final class CsNetwork {
    /**
     * Both acceptance checks compare the other side's version string with this one for exact
     * equality, so a peer reporting any other value is refused.
     */
    private static final String PROTOCOL = "4";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("killfeedtacz", "cs_main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    /**
     * Next id to hand out. Starting at zero, GameStatePacket gets 0, RoundEndPacket 1 and so on,
     * up to ShopCatalogSyncPacket at 7.
     */
    private static int id = 0;

    private CsNetwork() {}

    public static void register() {
        // Moving a line here shifts the ids of every line after it, so both sides must run the
        // same build of this method.
        CHANNEL.registerMessage(id++, GameStatePacket.class, GameStatePacket::encode, GameStatePacket::decode, GameStatePacket::handle);
        CHANNEL.registerMessage(id++, RoundEndPacket.class, RoundEndPacket::encode, RoundEndPacket::decode, RoundEndPacket::handle);
        CHANNEL.registerMessage(id++, ScoreboardDataPacket.class, ScoreboardDataPacket::encode, ScoreboardDataPacket::decode, ScoreboardDataPacket::handle);
        CHANNEL.registerMessage(id++, PlayerDataSyncPacket.class, PlayerDataSyncPacket::encode, PlayerDataSyncPacket::decode, PlayerDataSyncPacket::handle);
        CHANNEL.registerMessage(id++, BuyItemPacket.class, BuyItemPacket::encode, BuyItemPacket::decode, BuyItemPacket::handle);
        CHANNEL.registerMessage(id++, PickupItemPacket.class, PickupItemPacket::encode, PickupItemPacket::decode, PickupItemPacket::handle);
        CHANNEL.registerMessage(id++, TeamSelectPacket.class, TeamSelectPacket::encode, TeamSelectPacket::decode, TeamSelectPacket::handle);
        CHANNEL.registerMessage(id++, ShopCatalogSyncPacket.class, ShopCatalogSyncPacket::encode, ShopCatalogSyncPacket::decode, ShopCatalogSyncPacket::handle);
    }
}
