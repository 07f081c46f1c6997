/*
 * Carries a snapshot of round and HUD state to the client, where handle copies every field into
 * the static ClientCsState on the client thread. encode and decode walk the twenty fields in one
 * fixed order with no tags or lengths between them. Adding, removing or reordering a field
 * therefore means changing the constructor, encode and decode identically, along with the
 * channel's version string. When the hub is off, handle also empties the cached tab rows.
 */
package org.ixlalin.killfeedtacz.cs.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.ixlalin.killfeedtacz.cs.RoundPhase;
import org.ixlalin.killfeedtacz.cs.client.ClientCsState;

public class GameStatePacket {
    private final boolean hubEnabled;
    private final int ctScore;
    private final int tScore;
    private final int secondsLeft;
    private final RoundPhase phase;
    private final boolean bombPlanted;
    private final int bombSeconds;
    private final int buySecondsLeft;
    private final int minNextMoney;
    private final String teamLabel;
    private final boolean scopeRestrictionEnabled;
    /**
     * Progress and total travel as two raw integers, not as a fraction, so any ratio is formed
     * after decoding.
     */
    private final int plantProgress;
    private final int plantTotal;
    private final int defuseProgress;
    private final int defuseTotal;
    private final boolean matchEnding;
    /**
     * Only the X and Z of each bomb site are sent; there is no height value.
     */
    private final int bombSiteAX;
    private final int bombSiteAZ;
    private final int bombSiteBX;
    private final int bombSiteBZ;

    /**
     * Parameters are in the same order as the reads in decode, which lets decode pass its reads by
     * position.
     */
    public GameStatePacket(boolean hubEnabled, int ctScore, int tScore, int secondsLeft, RoundPhase phase,
                           boolean bombPlanted, int bombSeconds, int buySecondsLeft, int minNextMoney, String teamLabel,
                           boolean scopeRestrictionEnabled, int plantProgress, int plantTotal, int defuseProgress, int defuseTotal,
                           boolean matchEnding, int bombSiteAX, int bombSiteAZ, int bombSiteBX, int bombSiteBZ) {
        this.hubEnabled = hubEnabled;
        this.ctScore = ctScore;
        this.tScore = tScore;
        this.secondsLeft = secondsLeft;
        this.phase = phase;
        this.bombPlanted = bombPlanted;
        this.bombSeconds = bombSeconds;
        this.buySecondsLeft = buySecondsLeft;
        this.minNextMoney = minNextMoney;
        this.teamLabel = teamLabel;
        this.scopeRestrictionEnabled = scopeRestrictionEnabled;
        this.plantProgress = plantProgress;
        this.plantTotal = plantTotal;
        this.defuseProgress = defuseProgress;
        this.defuseTotal = defuseTotal;
        this.matchEnding = matchEnding;
        this.bombSiteAX = bombSiteAX;
        this.bombSiteAZ = bombSiteAZ;
        this.bombSiteBX = bombSiteBX;
        this.bombSiteBZ = bombSiteBZ;
    }

    /**
     * Write order is the wire format; it must match the read order in decode field for field.
     */
    public static void encode(GameStatePacket p, FriendlyByteBuf b) {
        b.writeBoolean(p.hubEnabled);
        b.writeInt(p.ctScore);
        b.writeInt(p.tScore);
        b.writeInt(p.secondsLeft);
        // The phase is read back against RoundPhase.class, so both sides need the same RoundPhase
        // constants.
        b.m_130068_(p.phase);
        b.writeBoolean(p.bombPlanted);
        b.writeInt(p.bombSeconds);
        b.writeInt(p.buySecondsLeft);
        b.writeInt(p.minNextMoney);
        // The limit 16 on the team label is repeated in decode.
        b.m_130072_(p.teamLabel, 16);
        b.writeBoolean(p.scopeRestrictionEnabled);
        b.writeInt(p.plantProgress);
        b.writeInt(p.plantTotal);
        b.writeInt(p.defuseProgress);
        b.writeInt(p.defuseTotal);
        b.writeBoolean(p.matchEnding);
        b.writeInt(p.bombSiteAX);
        b.writeInt(p.bombSiteAZ);
        b.writeInt(p.bombSiteBX);
        b.writeInt(p.bombSiteBZ);
    }

    public static GameStatePacket decode(FriendlyByteBuf b) {
        // Java evaluates these arguments left to right, so the first read becomes hubEnabled and
        // the last becomes bombSiteBZ, matching the write order in encode.
        return new GameStatePacket(
                b.readBoolean(),
                b.readInt(),
                b.readInt(),
                b.readInt(),
                b.m_130066_(RoundPhase.class),
                b.readBoolean(),
                b.readInt(),
                b.readInt(),
                b.readInt(),
                b.m_130136_(16),
                b.readBoolean(),
                b.readInt(),
                b.readInt(),
                b.readInt(),
                b.readInt(),
                b.readBoolean(),
                b.readInt(),
                b.readInt(),
                b.readInt(),
                b.readInt()
        );
    }

    public static void handle(GameStatePacket p, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ClientCsState.hubEnabled = p.hubEnabled;
            // Rows are cleared only when the hub is off. When it is on, they stay until a
            // ScoreboardDataPacket replaces them.
            if (!p.hubEnabled) {
                ClientCsState.tabRows.clear();
            }
            ClientCsState.ctScore = p.ctScore;
            ClientCsState.tScore = p.tScore;
            ClientCsState.secondsLeft = p.secondsLeft;
            ClientCsState.phase = p.phase;
            ClientCsState.bombPlanted = p.bombPlanted;
            ClientCsState.bombSeconds = p.bombSeconds;
            ClientCsState.buySecondsLeft = p.buySecondsLeft;
            // The field names differ here: minNextMoney is stored in
            // ClientCsState.minNextRoundMoney.
            ClientCsState.minNextRoundMoney = p.minNextMoney;
            ClientCsState.teamLabel = p.teamLabel;
            ClientCsState.scopeRestrictionEnabled = p.scopeRestrictionEnabled;
            ClientCsState.plantProgress = p.plantProgress;
            ClientCsState.plantTotal = p.plantTotal;
            ClientCsState.defuseProgress = p.defuseProgress;
            ClientCsState.defuseTotal = p.defuseTotal;
            ClientCsState.matchEnding = p.matchEnding;
            ClientCsState.bombSiteAX = p.bombSiteAX;
            ClientCsState.bombSiteAZ = p.bombSiteAZ;
            ClientCsState.bombSiteBX = p.bombSiteBX;
            ClientCsState.bombSiteBZ = p.bombSiteBZ;
        });
        // The packet is marked handled right after the work is queued, before that work has run.
        ctx.get().setPacketHandled(true);
    }
}
