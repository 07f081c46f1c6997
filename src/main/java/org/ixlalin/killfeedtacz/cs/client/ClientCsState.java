/*
 * Holds client-side match state in mutable public static fields, with no accessors or
 * synchronization. The tick handlers read these fields every tick. The private constructor
 * prevents instances.
 */
package org.ixlalin.killfeedtacz.cs.client;

import java.util.ArrayList;
import java.util.List;

import org.ixlalin.killfeedtacz.cs.RoundPhase;

public final class ClientCsState {
    /**
     * While false, auto-respawn stops, and the bomb tick sound handler resets its timers.
     */
    public static boolean hubEnabled = false;

    public static int ctScore = 0;
    public static int tScore = 0;

    public static int secondsLeft = 0;
    public static RoundPhase phase = RoundPhase.FREEZE;
    public static boolean bombPlanted = false;
    /**
     * The bomb sound handler clamps negative values to 0 and switches to half-second ticks at 10
     * or below.
     */
    public static int bombSeconds = 0;

    public static int buySecondsLeft = 0;

    public static int minNextRoundMoney = 0;
    public static String teamLabel = "";

    // client switch for local scope restriction behavior
    public static boolean scopeRestrictionEnabled = true;

    // plant/defuse progress
    public static int plantProgress = 0;
    /**
     * Totals default to 1 while progress defaults to 0, so the initial ratio is 0 rather than
     * undefined.
     */
    public static int plantTotal = 1;

    public static int defuseProgress = 0;
    public static int defuseTotal = 1;

    public static boolean matchEnding = false;

    // map bomb sites
    public static int bombSiteAX = Integer.MIN_VALUE;
    /**
     * All four site coordinates start at Integer.MIN_VALUE instead of 0, which is a real
     * coordinate.
     */
    public static int bombSiteAZ = Integer.MIN_VALUE;
    public static int bombSiteBX = Integer.MIN_VALUE;
    public static int bombSiteBZ = Integer.MIN_VALUE;
    public static String mvpName = "";
    public static String mvpReason = "";


    // end-of-round banner
    public static String roundBanner = "";
    public static long bannerUntil = 0L;

    // personal money and stats
    public static int selfMoney = 0;
    public static int selfKills = 0;
    public static int selfDeaths = 0;
    public static int selfAssists = 0;
    public static int selfMvp = 0;
    public static int selfHubMoney = 0;
    public static int selfTotalKills = 0;
    public static int selfTotalDeaths = 0;
    public static int selfTotalWins = 0;



    // tab list rows
    public static final List<String> tabRows = new ArrayList<>();

    private ClientCsState() {
    }
}
