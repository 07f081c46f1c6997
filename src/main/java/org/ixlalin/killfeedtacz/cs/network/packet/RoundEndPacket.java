/*
 * Sends the round-end banner text and the MVP name and reason to the client, which stores them in
 * ClientCsState with an expiry time.
 */
package org.ixlalin.killfeedtacz.cs.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.ixlalin.killfeedtacz.cs.client.ClientCsState;

public class RoundEndPacket {
    private final String banner;
    private final String mvpName;
    private final String mvpReason;

    public RoundEndPacket(String banner, String mvpName, String mvpReason) {
        this.banner = banner;
        this.mvpName = mvpName;
        this.mvpReason = mvpReason;
    }

    public static void encode(RoundEndPacket p, FriendlyByteBuf b) {
        // The limits 128, 64 and 128 are repeated in decode in the same order.
        b.m_130072_(p.banner, 128);
        b.m_130072_(p.mvpName, 64);
        b.m_130072_(p.mvpReason, 128);
    }

    public static RoundEndPacket decode(FriendlyByteBuf b) {
        return new RoundEndPacket(b.m_130136_(128), b.m_130136_(64), b.m_130136_(128));
    }

    public static void handle(RoundEndPacket p, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ClientCsState.roundBanner = p.banner;
            ClientCsState.mvpName = p.mvpName;
            ClientCsState.mvpReason = p.mvpReason;
            // bannerUntil is a wall-clock deadline 3500 ms after handling; a packet handled at
            // 1000000 ms gives 1003500. A later RoundEndPacket overwrites all four fields and
            // restarts the window.
            ClientCsState.bannerUntil = System.currentTimeMillis() + 3500L;
        });
        ctx.get().setPacketHandled(true);
    }
}
