/*
 * Credits the given player with an MVP by adding to the stats capability and syncing, then returns
 * a two-element array of the name and reason, or "-" and the reason with no stat change when the
 * player is null.
 */
package org.ixlalin.killfeedtacz.cs.manager;

import net.minecraft.server.level.ServerPlayer;

import org.ixlalin.killfeedtacz.cs.capability.CapabilityHandler;
import org.ixlalin.killfeedtacz.cs.capability.IPlayerStats;

public final class MVPManager {
    private MVPManager() {}

    public static String[] buildMvp(ServerPlayer forced, String reason) {
        if (forced != null) {
            forced.getCapability(CapabilityHandler.STATS_CAP).ifPresent(IPlayerStats::addMvp);
            CapabilityHandler.sync(forced);
            return new String[] {forced.m_36316_().getName(), reason};
        }
        return new String[] {"-", reason};
    }
}
