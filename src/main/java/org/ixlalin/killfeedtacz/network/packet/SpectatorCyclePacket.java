/*
 * Asks the server to move a spectating player's view to the next or previous target. The
 * constructor collapses any direction to 1 or -1, so 0 becomes 1 and -7 becomes -1. Because decode
 * goes through the constructor, any int that arrives is normalized the same way.
 */
package org.ixlalin.killfeedtacz.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.ixlalin.killfeedtacz.server.SpectatorEnforcer;

public class SpectatorCyclePacket {

    private final int direction;

    public SpectatorCyclePacket(int direction) {
        this.direction = direction >= 0 ? 1 : -1;
    }

    public static void encode(SpectatorCyclePacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.direction);
    }

    public static SpectatorCyclePacket decode(FriendlyByteBuf buf) {
        return new SpectatorCyclePacket(buf.readInt());
    }

    /**
     * Runs on the game thread and does nothing when the context has no sending player.
     */
    public static void handle(SpectatorCyclePacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            if (sender != null) {
                SpectatorEnforcer.cycleTarget(sender, packet.direction);
            }
        });
        ctx.setPacketHandled(true);
    }
}
