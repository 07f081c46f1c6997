// Stand-in for Minecraft's ClientLevel: the client's view of the server level.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel view;

    public ClientLevel(ServerLevel view) {
        super(view.blocksView(), view.entities());
        this.view = view;
    }

    @Override public MinecraftServer server() { return view.server(); }

    /** The players, with the local one seen as the LocalPlayer. */
    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        Minecraft mc = Minecraft.m_91087_();
        for (ServerPlayer p : view.m_6907_()) players.add(mc.isLocal(p) && mc.f_91074_ != null ? mc.f_91074_ : p);
        return players;
    }
}
