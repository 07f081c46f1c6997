/*
 * Holds team tags, phase lengths named in seconds, and money amounts as public static constants;
 * the class has no other state or behavior.
 */
package org.ixlalin.killfeedtacz.cs;

public final class CsConstants {
    public static final String TEAM_ATTACK = "T";
    public static final String TEAM_DEFEND = "CT";

    public static final int MR = 12;

    public static final int WARMUP_SECONDS = 60;
    public static final int FREEZE_SECONDS = 20;
    public static final int BUY_SECONDS = 20;
    public static final int ROUND_SECONDS = 300;
    public static final int BOMB_SECONDS = 90;

    public static final int WIN_REWARD = 3250;
    public static final int PLANT_REWARD = 800;
    public static final int DEFUSE_REWARD = 800;
    public static final int KILL_REWARD = 300;
    public static final int HEADSHOT_BONUS = 100;
    public static final int WALLBANG_BONUS = 50;
    public static final int[] LOSE_STREAK = {1400, 1900, 2400, 2900};

    /**
     * The private constructor keeps this constant holder from being instantiated.
     */
    private CsConstants() {}
}
