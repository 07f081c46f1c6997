/*
 * Holds one kill as the client shows it: the killer, the victim, each side's optional team label
 * and colour, the weapon stack, and the headshot and wallbang flags. It is filled from a network
 * packet by KillFeedPacketClientHandler, and the local arrival time is stamped on creation. The
 * renderer reads its fields through plain getters. All fields are final, so an entry's text and
 * timing never change once it is queued.
 */
package org.ixlalin.killfeedtacz.client;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;

public class KillFeedEntry {
    /**
     * Compared by UUID against the self player to mark own kills. The victim has no id here and is
     * matched by victimName alone.
     */
    private final UUID killerId;
    /**
     * Drawn, wrapped in brackets, only when killerHasTeam is true. Otherwise the label is ignored
     * and the name is white.
     */
    private final String killerTeamLabel;
    private final boolean killerHasTeam;
    /**
     * An RGB value. Any alpha byte is replaced by the fade alpha when drawn.
     */
    private final int killerTeamColor;
    private final String killerName;
    private final ItemStack weapon;
    private final boolean headshot;
    private final boolean wallbang;
    private final String victimName;
    private final String victimTeamLabel;
    private final boolean victimHasTeam;
    private final int victimTeamColor;
    /**
     * The client clock time at arrival. Fade-in, hold, fade-out and expiry are all measured from
     * it.
     */
    private final long createdAtMillis;

    public KillFeedEntry(UUID killerId,
                         String killerTeamLabel,
                         boolean killerHasTeam,
                         int killerTeamColor,
                         String killerName,
                         ItemStack weapon,
                         boolean headshot,
                         boolean wallbang,
                         String victimName,
                         String victimTeamLabel,
                         boolean victimHasTeam,
                         int victimTeamColor,
                         long createdAtMillis) {
        this.killerId = killerId;
        this.killerTeamLabel = killerTeamLabel;
        this.killerHasTeam = killerHasTeam;
        this.killerTeamColor = killerTeamColor;
        this.killerName = killerName;
        // weapon must not be null, since m_41777_ is called on it.
        this.weapon = weapon.m_41777_();
        this.headshot = headshot;
        this.wallbang = wallbang;
        this.victimName = victimName;
        this.victimTeamLabel = victimTeamLabel;
        this.victimHasTeam = victimHasTeam;
        this.victimTeamColor = victimTeamColor;
        this.createdAtMillis = createdAtMillis;
    }

    public UUID killerId() {
        return killerId;
    }

    public String killerTeamLabel() {
        return killerTeamLabel;
    }

    public boolean killerHasTeam() {
        return killerHasTeam;
    }

    public int killerTeamColor() {
        return killerTeamColor;
    }

    public String killerName() {
        return killerName;
    }

    public ItemStack weapon() {
        return weapon;
    }

    public boolean headshot() {
        return headshot;
    }

    public boolean wallbang() {
        return wallbang;
    }

    public String victimName() {
        return victimName;
    }

    public String victimTeamLabel() {
        return victimTeamLabel;
    }

    public boolean victimHasTeam() {
        return victimHasTeam;
    }

    public int victimTeamColor() {
        return victimTeamColor;
    }

    public long createdAtMillis() {
        return createdAtMillis;
    }
}
