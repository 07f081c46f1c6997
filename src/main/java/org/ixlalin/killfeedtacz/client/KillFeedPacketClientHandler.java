/*
 * Turns a received KillFeedPacket into a KillFeedEntry, copying each field across in order, and
 * adds it to the shared feed.
 */
package org.ixlalin.killfeedtacz.client;

import org.ixlalin.killfeedtacz.network.packet.KillFeedPacket;

public final class KillFeedPacketClientHandler {

    private KillFeedPacketClientHandler() {
    }

    public static void handle(KillFeedPacket packet) {
        // The timestamp is taken here, on arrival, so the fade-in starts when the row first
        // appears and not at the moment of the kill.
        KillFeedManager.getInstance().addEntry(new KillFeedEntry(
                packet.killerId(),
                packet.killerTeamLabel(),
                packet.killerHasTeam(),
                packet.killerTeamColor(),
                packet.killerName(),
                packet.weapon(),
                packet.headshot(),
                packet.wallbang(),
                packet.victimName(),
                packet.victimTeamLabel(),
                packet.victimHasTeam(),
                packet.victimTeamColor(),
                System.currentTimeMillis()
        ));
    }
}
