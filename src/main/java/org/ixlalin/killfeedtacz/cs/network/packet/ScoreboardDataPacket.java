/*
 * Sends the full list of tab rows as strings to the client, which replaces its cached list with
 * them.
 */
package org.ixlalin.killfeedtacz.cs.network.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.ixlalin.killfeedtacz.cs.client.ClientCsState;

public class ScoreboardDataPacket {

    private final List<String> rows;

    public ScoreboardDataPacket(List<String> rows) {
        this.rows = rows;
    }

    public static void encode(ScoreboardDataPacket p, FriendlyByteBuf b) {
        // The row count is written before the rows so decode knows how many strings to read; an
        // empty list sends only the count.
        b.m_130130_(p.rows.size());
        // The limit 256 per row is repeated in decode.
        for (String row : p.rows) b.m_130072_(row, 256);
    }

    public static ScoreboardDataPacket decode(FriendlyByteBuf b) {
        int size = b.m_130242_();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < size; i++) rows.add(b.m_130136_(256));
        return new ScoreboardDataPacket(rows);
    }

    public static void handle(ScoreboardDataPacket p, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Clearing before addAll replaces the rows instead of merging them, so an empty packet
            // leaves the tab list empty.
            ClientCsState.tabRows.clear();
            ClientCsState.tabRows.addAll(p.rows);
        });
        ctx.get().setPacketHandled(true);
    }
}
