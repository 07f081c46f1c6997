// Stand-in for Minecraft's Scoreboard: teams and which entry (player name) is on which team.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> entries = new HashMap<>();

    public PlayerTeam m_83489_(String name) { return teams.get(name); }

    public PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists");
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    public boolean m_83495_(String entry) { return entries.remove(entry) != null; }

    public boolean m_6546_(String entry, PlayerTeam team) {
        // Only remaps the entry; the team keeps no member list, unlike Minecraft's.
        entries.put(entry, team);
        return true;
    }

    public PlayerTeam teamOf(String entry) { return entries.get(entry); }
}
