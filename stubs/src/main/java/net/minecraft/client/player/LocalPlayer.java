// Stand-in for Minecraft's LocalPlayer: the client's copy of its own ServerPlayer.
package net.minecraft.client.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer server;

    public LocalPlayer(ServerPlayer server) {
        super(server.m_9236_(), server.m_36316_(), server.m_150109_());
        this.server = server;
        sync();
    }

    /** Copies position, look and health from the server's player. */
    public void sync() {
        m_6021_(server.m_20185_(), server.m_20186_(), server.m_20189_());
        yaw = server.m_146908_();
        pitch = server.m_146909_();
        health = server.health();
        effects.clear();
        effects.addAll(server.effects);
    }

    @Override public boolean m_5833_() { return server.m_5833_(); }

    @Override public void tick() {}

    /** Asks the server to respawn this player. */
    public void m_7583_() {
        if (!server.m_6084_() && !server.m_213877_()) server.f_8924_.m_6846_().respawn(server);
    }
}
