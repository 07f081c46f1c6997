/*
 * Names four ways a round can end, two of them bomb outcomes.
 */
package org.ixlalin.killfeedtacz.cs;

public enum RoundEndReason {
    ELIMINATION,
    TIME,
    BOMB_EXPLODED,
    BOMB_DEFUSED
}
