// Stand-in for Minecraft's client: the local player (the first to join), its level view, screen, HUD frames and ticks.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    public static final int WIDTH = 854, HEIGHT = 480, SCALE = 2;
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public MultiPlayerGameMode f_91072_;
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public Entity f_91076_;
    private final SoundManager sounds = new SoundManager();
    private final Window window = new Window();
    /** The HUD layers in drawing order: the vanilla player list first, then the registered ones. */
    public final List<NamedGuiOverlay> overlays = new ArrayList<>();
    private String localName;
    private ServerPlayer local;
    public int mouseX, mouseY;

    private Minecraft() {
        overlays.add(new NamedGuiOverlay(VanillaGuiOverlay.PLAYER_LIST.id(), (gui, g, partial, w, h) -> renderPlayerList(g, w)));
    }

    public static Minecraft m_91087_() { return INSTANCE; }

    public SoundManager m_91106_() { return sounds; }
    public Window m_91268_() { return window; }

    /**
     * Null just closes the screen here, and the old screen gets no removed call; Minecraft swaps
     * in the title screen when no level is loaded or the death screen when the player is dead.
     */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.init(f_91062_, WIDTH, HEIGHT);
    }

    public Entity m_91288_() {
        if (local == null) return null;
        Entity camera = local.m_8954_();
        return camera == local ? f_91074_ : camera;
    }

    public ClientPacketListener m_91403_() { return local == null ? null : new ClientPacketListener(local.f_8924_); }

    public boolean isLocal(ServerPlayer player) { return player != null && player == local; }

    public ServerPlayer localServerPlayer() { return local; }

    /** The first player to join is the one this client plays; a rejoin or respawn of that player binds again (and leaves the death screen). */
    public void onJoin(ServerPlayer player) {
        if (localName != null && !localName.equalsIgnoreCase(player.m_36316_().getName())) return;
        localName = player.m_36316_().getName();
        local = player;
        f_91074_ = new LocalPlayer(player);
        f_91073_ = new ClientLevel(player.m_284548_());
        f_91072_ = new MultiPlayerGameMode(player);
        if (f_91080_ instanceof DeathScreen) f_91080_ = null;
    }

    public void onLeave(ServerPlayer player) {
        if (player != local) return;
        local = null;
        f_91074_ = null;
        f_91073_ = null;
        f_91072_ = null;
        f_91080_ = null;
    }

    public void onServerPlayerDied(ServerPlayer player) {
        if (player != local) return;
        f_91074_.sync();
        m_91152_(new DeathScreen());
    }

    /** One client tick: the local player catches up with the server, then ClientTickEvent START and END. */
    public void tick() {
        if (f_91074_ != null) {
            f_91074_.sync();
            f_91076_ = pickEntity();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * This pick walks the look ray in 0.1 steps out to 3 blocks, skips players and ignores blocks
     * in the way; Minecraft's crosshair pick can land on a player and stops at the first block.
     */
    private Entity pickEntity() {
        Vec3 eye = f_91074_.m_146892_(), look = f_91074_.m_20154_();
        for (double d = 0; d <= 3; d += 0.1) {
            Vec3 p = eye.m_82520_(look.f_82479_ * d, look.f_82480_ * d, look.f_82481_ * d);
            for (Entity e : f_91073_.entities()) {
                if (!(e instanceof Player) && !e.m_213877_() && e.m_20191_().m_82400_(0.1).contains(p)) return e;
            }
        }
        return null;
    }

    /** Draws the HUD overlays (each after RenderGuiOverlayEvent.Pre) and then the open screen. */
    public BufferedImage renderFrame() {
        if (f_91074_ != null) f_91074_.sync();
        BufferedImage image = new BufferedImage(WIDTH * SCALE, HEIGHT * SCALE, BufferedImage.TYPE_INT_RGB);
        GuiGraphics g = new GuiGraphics(image, SCALE);
        g.m_280024_(0, 0, WIDTH, HEIGHT, 0xFF7FA6D9, 0xFF5E8A4A);
        ForgeGui gui = new ForgeGui();
        for (NamedGuiOverlay overlay : overlays) {
            if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(overlay))) continue;
            overlay.overlay().render(gui, g, 0, WIDTH, HEIGHT);
        }
        if (f_91080_ != null) f_91080_.m_88315_(g, mouseX, mouseY, 0);
        return image;
    }

    private void renderPlayerList(GuiGraphics g, int width) {
        if (local == null || !f_91066_.f_92099_.m_90857_()) return;
        List<ServerPlayer> players = local.f_8924_.m_6846_().m_11314_();
        int x = width / 2 - 100, y = 10;
        g.m_280509_(x, y, x + 200, y + 4 + players.size() * 10, 0x80000000);
        for (ServerPlayer p : players) {
            Component name = p.getTabListDisplayName() != null ? p.getTabListDisplayName() : Component.m_237113_(p.m_36316_().getName());
            g.m_280056_(f_91062_, name.getString(), x + 4, y += 10, 0xFFFFFF, false);
        }
    }
}
