// Stand-in for Minecraft's ClientboundSetSubtitleTextPacket: a title's subtitle sent to one player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetSubtitleTextPacket implements Packet<Object> {
    public final Component text;

    public ClientboundSetSubtitleTextPacket(Component text) { this.text = text; }
}
