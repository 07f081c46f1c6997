/*
 * Shared limits, timings and colours for the kill feed: how many rows are kept, how long each one
 * shows, fades in and fades out, and the colours and labels for the CT and T teams.
 */
package org.ixlalin.killfeedtacz;

import net.minecraft.ChatFormatting;

public final class KillFeedConstants {

    private KillFeedConstants() {
    }

    public static final int MAX_ENTRIES = 5;
    /**
     * A row is at full strength until 4000 ms after creation and then fades over FADE_OUT_MILLIS,
     * so it is gone at 4300 ms.
     */
    public static final long DISPLAY_MILLIS = 4_000L;
    public static final long FADE_IN_MILLIS = 200L;
    public static final long FADE_OUT_MILLIS = 300L;

    public static final int COLOR_NAME = 0xFFFFFF;
    public static final int COLOR_CT = 0x5BA8FF;
    public static final int COLOR_T = 0xFF9A3D;

    public static final ChatFormatting TEAM_CT_FORMAT = ChatFormatting.BLUE;
    public static final ChatFormatting TEAM_T_FORMAT = ChatFormatting.GOLD;
    public static final String TEAM_CT = "CT";
    public static final String TEAM_T = "T";
}
