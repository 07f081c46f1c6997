// Stand-in for Minecraft's ClientboundSetTitlesAnimationPacket: title fade and stay times in ticks.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSetTitlesAnimationPacket implements Packet<Object> {
    public ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) {}
}
