// Stand-in for Minecraft's CommandSourceStack: who runs a command, from where, with which permission.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import standin.Console;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permission;

    /** A player source (permission 4 for ops, 0 otherwise) or, with a null player, the console (4). */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        this.permission = player == null || player.m_20310_(4) ? 4 : 0;
    }

    public boolean m_6761_(int level) { return permission >= level; }
    public Entity m_81373_() { return player; }
    public MinecraftServer m_81377_() { return server; }
    public Vec3 m_81371_() { return player == null ? new Vec3(0.5, 64, 0.5) : player.m_20182_(); }
    public ServerLevel m_81372_() { return player == null ? server.m_129783_() : player.m_284548_(); }

    /**
     * The broadcast flag is ignored here; Minecraft also sends the message to other ops when it is
     * set.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcast) { tell("chat", message.get()); }

    public void m_81352_(Component message) { tell("error", message); }

    private void tell(String kind, Component message) {
        if (player != null) player.show(kind, message); else Console.line("[console " + kind + "] " + message.getString());
    }
}
