// Stand-in for Minecraft's Team: a named scoreboard team.
package net.minecraft.world.scores;

import net.minecraft.ChatFormatting;

public abstract class Team {
    public enum Visibility { ALWAYS, NEVER, HIDE_FOR_OTHER_TEAMS, HIDE_FOR_OWN_TEAM }

    public abstract String m_5758_();

    public abstract ChatFormatting m_7414_();
}
