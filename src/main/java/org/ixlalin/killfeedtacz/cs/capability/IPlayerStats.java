/*
 * Defines four per-player counters with no setters: they are read, raised one at a time, or reset.
 */
package org.ixlalin.killfeedtacz.cs.capability;

public interface IPlayerStats {
    int getKills();
    int getDeaths();
    int getAssists();
    int getMvpStars();
    void addKill();
    void addDeath();
    void addAssist();
    void addMvp();
    void resetRoundUtility();
    void resetAll();
}
