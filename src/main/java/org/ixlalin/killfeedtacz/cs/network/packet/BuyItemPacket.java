/*
 * Carries one shop item id from the client to the server, where handle passes it with the sending
 * player to RoundManager.handleShopBuy on the main thread.
 */
package org.ixlalin.killfeedtacz.cs.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.ixlalin.killfeedtacz.cs.manager.RoundManager;

public class BuyItemPacket {
    private final String itemId;

    public BuyItemPacket(String itemId) { this.itemId = itemId; }

    /**
     * The limit 64 is repeated in decode, so the two must change together.
     */
    public static void encode(BuyItemPacket p, FriendlyByteBuf b) { b.m_130072_(p.itemId, 64); }

    public static BuyItemPacket decode(FriendlyByteBuf b) {
        return new BuyItemPacket(b.m_130136_(64));
    }

    public static void handle(BuyItemPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // The purchase is queued to run on the main thread; when the packet arrives on the client
        // the sender is null, and nothing happens.
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender();
            if (sp == null) return;
            RoundManager.handleShopBuy(sp, p.itemId);
        });
        c.setPacketHandled(true);
    }
}
