/*
 * Sends an entity id from the client to the server, where handle passes it with the sending player
 * to RoundManager.handlePickupByKey on the main thread.
 */
package org.ixlalin.killfeedtacz.cs.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.ixlalin.killfeedtacz.cs.manager.RoundManager;

public class PickupItemPacket {
    private final int entityId;

    public PickupItemPacket(int entityId) { this.entityId = entityId; }

    /**
     * The id is a plain int on both sides, written with writeInt and read with readInt.
     */
    public static void encode(PickupItemPacket p, FriendlyByteBuf b) { b.writeInt(p.entityId); }

    public static PickupItemPacket decode(FriendlyByteBuf b) {
        return new PickupItemPacket(b.readInt());
    }

    public static void handle(PickupItemPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender();
            // A null sender means the packet was received on the client, and it is dropped.
            if (sp == null) return;
            RoundManager.handlePickupByKey(sp, p.entityId);
        });
        c.setPacketHandled(true);
    }
}
