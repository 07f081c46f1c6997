/*
 * Names five round phases, from warmup through a planted bomb to round end.
 */
package org.ixlalin.killfeedtacz.cs;

public enum RoundPhase {
    WARMUP,
    FREEZE,
    LIVE,
    BOMB_PLANTED,
    ROUND_END
}
