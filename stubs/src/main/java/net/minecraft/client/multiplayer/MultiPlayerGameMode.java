// Stand-in for Minecraft's MultiPlayerGameMode: the local player's game mode as the client sees it.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private final ServerPlayer player;

    public MultiPlayerGameMode(ServerPlayer player) { this.player = player; }

    public GameType m_105295_() { return player.f_8941_.m_9290_(); }
}
