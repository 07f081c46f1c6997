// Stand-in for Minecraft's ServerPlayer: a connected player on the server.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import standin.Console;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode();
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);
    public final MinecraftServer f_8924_;
    public int f_8943_;
    private Entity camera = this;
    private Component tabListName;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile, new Inventory());
        f_8924_ = server;
        refreshTabListName();
    }

    /** Prints what the player's client shows, e.g. "alice [chat] hello". */
    public void show(String kind, Component text) {
        Console.line(profile.getName() + " [" + kind + "] " + text.getString());
    }

    @Override public boolean m_5833_() { return f_8941_.mode == GameType.SPECTATOR; }

    /**
     * Any op passes every level up to 4; Minecraft compares the level with the op's own configured
     * permission level.
     */
    @Override public boolean m_20310_(int level) { return f_8924_.isOp(profile.getName()) && level <= 4; }

    public boolean m_143403_(GameType mode) {
        if (f_8941_.mode == mode) return false;
        // The client is not told of the new mode, unlike Minecraft, which sends it a game-mode
        // packet.
        f_8941_.mode = mode;
        if (mode != GameType.SPECTATOR) camera = this;
        return true;
    }

    public void m_9213_(Entity entity) { camera = entity == null ? this : entity; }

    public Entity m_8954_() { return camera; }

    public ServerLevel m_284548_() { return (ServerLevel) level; }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        if (level != this.level) {
            this.level.entities().remove(this);
            level.m_7967_(this);
        }
        m_6021_(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** Forge: the tab-list name, asked of TabListNameFormat when the player is made and then only on refreshTabListName. */
    public Component getTabListDisplayName() { return tabListName; }

    public void refreshTabListName() {
        PlayerEvent.TabListNameFormat format = new PlayerEvent.TabListNameFormat(this);
        MinecraftForge.EVENT_BUS.post(format);
        tabListName = format.getDisplayName();
    }

    /**
     * Prints the message instead of sending Minecraft's chat packet to the client.
     */
    public void m_213846_(Component message) { show("chat", message); }

    @Override public void m_5661_(Component message, boolean actionBar) { show(actionBar ? "actionbar" : "chat", message); }

    @Override protected void onDied(DamageSource source) {
        super.onDied(source);
        if (f_8924_.m_129900_().m_46170_(GameRules.f_46142_).get()) {
            Component message = m_21231_().m_19293_();
            for (ServerPlayer p : f_8924_.m_6846_().m_11314_()) p.m_213846_(message);
        }
        Minecraft.m_91087_().onServerPlayerDied(this);
    }

    @Override public void tick() {
        super.tick();
        if (camera != this && camera.m_213877_()) camera = this;
        if (camera != this) m_6021_(camera.m_20185_(), camera.m_20186_(), camera.m_20189_());
    }
}
