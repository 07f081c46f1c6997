// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; shown packets are printed.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    /**
     * Prints only title, subtitle and action-bar packets; others are dropped rather than sent.
     */
    public void m_9829_(Packet<?> packet) {
        if (packet instanceof ClientboundSetTitleTextPacket p) player.show("title", p.text);
        if (packet instanceof ClientboundSetSubtitleTextPacket p) player.show("subtitle", p.text);
        if (packet instanceof ClientboundSetActionBarTextPacket p) player.show("actionbar", p.text);
    }
}
