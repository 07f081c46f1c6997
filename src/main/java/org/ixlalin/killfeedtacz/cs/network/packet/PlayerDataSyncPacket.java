/*
 * Pushes the local player's money and stat counters to the client, where handle copies them into
 * the self fields of ClientCsState on the client thread. Nine ints travel in a fixed order: money,
 * kills, deaths, assists and mvp, then hubMoney and the three totals.
 */
package org.ixlalin.killfeedtacz.cs.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.ixlalin.killfeedtacz.cs.client.ClientCsState;

public class PlayerDataSyncPacket {
    private final int money;
    private final int kills;
    private final int deaths;
    private final int assists;
    private final int mvp;
    private final int hubMoney;
    private final int totalKills;
    private final int totalDeaths;
    private final int totalWins;

    /**
     * Every parameter is an int, so swapping two of them still compiles but silently mixes up
     * stats; the order must match both encode and the positional reads in decode.
     */
    public PlayerDataSyncPacket(int money, int kills, int deaths, int assists, int mvp, int hubMoney,
                                int totalKills, int totalDeaths, int totalWins) {
        this.money = money;
        this.kills = kills;
        this.deaths = deaths;
        this.assists = assists;
        this.mvp = mvp;
        this.hubMoney = hubMoney;
        this.totalKills = totalKills;
        this.totalDeaths = totalDeaths;
        this.totalWins = totalWins;
    }

    /**
     * Each value is written as a fixed four-byte int, so the body is always 36 bytes.
     */
    public static void encode(PlayerDataSyncPacket p, FriendlyByteBuf b) {
        b.writeInt(p.money);
        b.writeInt(p.kills);
        b.writeInt(p.deaths);
        b.writeInt(p.assists);
        b.writeInt(p.mvp);
        b.writeInt(p.hubMoney);
        b.writeInt(p.totalKills);
        b.writeInt(p.totalDeaths);
        b.writeInt(p.totalWins);
    }

    public static PlayerDataSyncPacket decode(FriendlyByteBuf b) {
        // Arguments evaluate left to right, so the first read becomes money and the ninth becomes
        // totalWins.
        return new PlayerDataSyncPacket(b.readInt(), b.readInt(), b.readInt(), b.readInt(), b.readInt(),
                b.readInt(), b.readInt(), b.readInt(), b.readInt());
    }

    public static void handle(PlayerDataSyncPacket p, Supplier<NetworkEvent.Context> ctx) {
        // All nine assignments run in one queued task, so code on the client thread never sees
        // some fields updated and others not.
        ctx.get().enqueueWork(() -> {
            ClientCsState.selfMoney = p.money;
            ClientCsState.selfKills = p.kills;
            ClientCsState.selfDeaths = p.deaths;
            ClientCsState.selfAssists = p.assists;
            ClientCsState.selfMvp = p.mvp;
            ClientCsState.selfHubMoney = p.hubMoney;
            ClientCsState.selfTotalKills = p.totalKills;
            ClientCsState.selfTotalDeaths = p.totalDeaths;
            ClientCsState.selfTotalWins = p.totalWins;
        });
        ctx.get().setPacketHandled(true);
    }
}
