// Stand-in for Minecraft's PlayerInfo: a tab-list entry.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) { this.profile = profile; }

    public GameProfile m_105312_() { return profile; }

    /**
     * Always Steve here; Minecraft gives each player's own skin.
     */
    public ResourceLocation m_105337_() { return new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png"); }
}
