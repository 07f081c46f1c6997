/*
 * Holds no state or behaviour and cannot be instantiated.
 */
package org.ixlalin.killfeedtacz.cs.client;

public final class ScoreboardOverlay {
    private ScoreboardOverlay() {}
}
