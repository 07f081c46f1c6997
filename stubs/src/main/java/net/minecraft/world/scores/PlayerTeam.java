// Stand-in for Minecraft's PlayerTeam: a team with its colour and options.
package net.minecraft.world.scores;

import net.minecraft.ChatFormatting;

public class PlayerTeam extends Team {
    private final String name;
    private ChatFormatting color = ChatFormatting.RESET;
    public boolean allowFriendlyFire = true;
    public boolean option;
    public Visibility nameTagVisibility = Visibility.ALWAYS;

    public PlayerTeam(String name) { this.name = name; }

    @Override public String m_5758_() { return name; }

    @Override public ChatFormatting m_7414_() { return color; }

    /**
     * Setters only store the value; Minecraft's also tell the scoreboard that the team changed.
     */
    public void m_83351_(ChatFormatting color) { this.color = color; }

    public void m_83355_(boolean allow) { allowFriendlyFire = allow; }

    public void m_83362_(boolean value) { option = value; }

    public void m_83346_(Visibility visibility) { nameTagVisibility = visibility; }
}
