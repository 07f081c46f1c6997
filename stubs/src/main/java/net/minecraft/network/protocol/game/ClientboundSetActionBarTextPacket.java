// Stand-in for Minecraft's ClientboundSetActionBarTextPacket: action-bar text sent to one player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetActionBarTextPacket implements Packet<Object> {
    public final Component text;

    public ClientboundSetActionBarTextPacket(Component text) { this.text = text; }
}
