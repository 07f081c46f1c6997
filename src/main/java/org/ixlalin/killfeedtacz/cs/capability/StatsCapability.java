/*
 * Adds nothing to PlayerStatsData; it inherits the zeroed counters and their increment and reset
 * methods.
 */
package org.ixlalin.killfeedtacz.cs.capability;

public class StatsCapability extends PlayerStatsData {
}
