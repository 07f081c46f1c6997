/*
 * Builds a flat list of scoreboard rows, each group headed by the marker strings "CT", "T" and
 * "SPEC" and sorted by player name within it, and sends the same packet to every player in the
 * list. Team grouping comes only from the team name through teamKey, and each row's text comes
 * from RoundManager.formatRow.
 */
package org.ixlalin.killfeedtacz.cs.manager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Team;
import net.minecraftforge.network.PacketDistributor;

import org.ixlalin.killfeedtacz.cs.network.CsNetwork;
import org.ixlalin.killfeedtacz.cs.network.packet.ScoreboardDataPacket;

public final class ScoreboardSyncManager {
    private ScoreboardSyncManager() {}

    public static void sync(List<ServerPlayer> players, RoundManager roundManager) {
        List<String> rows = new ArrayList<>();
        rows.add("CT");
        // CT and T rows take only players for whom m_5833_ is false, and SPEC takes those for whom
        // it is true, so a player with an unmatched team and a false check appears in no group.
        players.stream().filter(p -> !p.m_5833_()).filter(ScoreboardSyncManager::isCt)
                .sorted(Comparator.comparing(p -> p.m_36316_().getName()))
                .forEach(p -> rows.add(roundManager.formatRow(p)));
        rows.add("T");
        players.stream().filter(p -> !p.m_5833_()).filter(ScoreboardSyncManager::isT)
                .sorted(Comparator.comparing(p -> p.m_36316_().getName()))
                .forEach(p -> rows.add(roundManager.formatRow(p)));
        rows.add("SPEC");
        players.stream().filter(ServerPlayer::m_5833_).sorted(Comparator.comparing(p -> p.m_36316_().getName()))
                .forEach(p -> rows.add(roundManager.formatRow(p)));

        ScoreboardDataPacket packet = new ScoreboardDataPacket(rows);
        for (ServerPlayer p : players) {
            CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), packet);
        }
    }

    private static boolean isCt(ServerPlayer player) {
        return "ct".equals(teamKey(player.m_5647_()));
    }

    private static boolean isT(ServerPlayer player) {
        return "t".equals(teamKey(player.m_5647_()));
    }

    /**
     * Matching runs on the lowercased name, with CT tested first so that any name containing
     * "counter" is never treated as T. For example, "Counter_Terrorists" gives ct, "terrorists"
     * and "team_t" give t, and "blue" or a null team gives "".
     */
    private static String teamKey(Team team) {
        if (team == null) return "";
        String n = team.m_5758_().toLowerCase(Locale.ROOT);
        if (n.equals("ct") || n.contains("counter") || n.startsWith("ct_") || n.endsWith("_ct")) return "ct";
        if (n.equals("t") || n.startsWith("t_") || n.endsWith("_t")) return "t";
        if (n.contains("terror") && !n.contains("counter")) return "t";
        return "";
    }
}
