// Stand-in for Minecraft's ClientPacketListener: the client's connection, with the online player list.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final MinecraftServer server;

    public ClientPacketListener(MinecraftServer server) { this.server = server; }

    public Collection<PlayerInfo> m_105142_() {
        // Fresh entries on each call; Minecraft keeps one per player from the server's packets.
        List<PlayerInfo> infos = new ArrayList<>();
        for (ServerPlayer p : server.m_6846_().m_11314_()) infos.add(new PlayerInfo(p.m_36316_()));
        return infos;
    }
}
