/*
 * Keeps four int counters that start at zero and rise by one per add call. resetAll zeroes all
 * four together, while resetRoundUtility leaves them untouched.
 */
package org.ixlalin.killfeedtacz.cs.capability;

public class PlayerStatsData implements IPlayerStats {
    private int kills;
    private int deaths;
    private int assists;
    private int mvpStars;

    @Override public int getKills() { return kills; }
    @Override public int getDeaths() { return deaths; }
    @Override public int getAssists() { return assists; }
    @Override public int getMvpStars() { return mvpStars; }
    @Override public void addKill() { kills++; }
    @Override public void addDeath() { deaths++; }
    @Override public void addAssist() { assists++; }
    @Override public void addMvp() { mvpStars++; }
    @Override public void resetRoundUtility() { }
    /**
     * Clears all four counters at once, since the interface gives no way to set any one of them.
     */
    @Override public void resetAll() {
        kills = 0;
        deaths = 0;
        assists = 0;
        mvpStars = 0;
    }
}
