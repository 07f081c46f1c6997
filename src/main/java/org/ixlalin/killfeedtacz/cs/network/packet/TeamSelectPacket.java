/*
 * Sends the chosen side as a short string from the client to the server, where handle passes it
 * with the sender to RoundManager.handleTeamSelect on the main thread.
 */
package org.ixlalin.killfeedtacz.cs.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.ixlalin.killfeedtacz.cs.manager.RoundManager;

public class TeamSelectPacket {
    private final String side;

    public TeamSelectPacket(String side) { this.side = side; }

    /**
     * The limit 8 is repeated in decode, so longer side names need both values raised together.
     */
    public static void encode(TeamSelectPacket p, FriendlyByteBuf b) { b.m_130072_(p.side, 8); }

    public static TeamSelectPacket decode(FriendlyByteBuf b) { return new TeamSelectPacket(b.m_130136_(8)); }

    public static void handle(TeamSelectPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender();
            // A null sender means the packet was received on the client, and it is ignored.
            if (sp == null) return;
            RoundManager.handleTeamSelect(sp, p.side);
        });
        c.setPacketHandled(true);
    }
}
