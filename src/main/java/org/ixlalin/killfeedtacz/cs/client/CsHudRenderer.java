/*
 * Draws a match HUD as a Forge overlay registered above all others, reading every value from the
 * static fields of ClientCsState on each frame. render is the single entry point: it stops early
 * when the hub flag is off or the team selection screen is open, then draws the radar, the top
 * score bar with team head strips, the round banner, the bottom stats panel, the plant and defuse
 * bars and the pickup hint, in that order, so later elements paint over earlier ones. The radar
 * turns world positions into the player's facing frame through toRadarSpace. drawRadarTerrain
 * samples the world through the inverse of that same mapping, so terrain and dots line up. Nothing
 * is kept between frames apart from the constant overlay and the fallback skin.
 */
package org.ixlalin.killfeedtacz.cs.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.ixlalin.killfeedtacz.KillFeedConstants;
import org.ixlalin.killfeedtacz.cs.RoundPhase;

@Mod.EventBusSubscriber(modid = "killfeedtacz", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class CsHudRenderer {
    /**
     * Only the graphics context and screen size are passed on; the gui and partial-tick arguments
     * are ignored.
     */
    private static final IGuiOverlay OVERLAY = (gui, gg, pt, w, h) -> render(gg, w, h);
    /**
     * Used for head icons whenever no tab-list entry matches a row's name.
     */
    private static final ResourceLocation DEFAULT_SKIN = new ResourceLocation("textures/entity/steve.png");
    /**
     * Radius in GUI pixels, so the disc is 108 px wide; positions are scaled to RADAR_RADIUS - 5 =
     * 49 px, which keeps clamped points inside the rings.
     */
    private static final int RADAR_RADIUS = 54;
    /**
     * World distance that maps onto those 49 px, about 0.9 blocks per pixel.
     */
    private static final double RADAR_RANGE_BLOCKS = 44.0;

    @SubscribeEvent
    public static void register(RegisterGuiOverlaysEvent event) {
        // Registered on the MOD bus under the id "cs_hud", which draws it above the other
        // registered overlays.
        event.registerAboveAll("cs_hud", OVERLAY);
    }

    private static void render(GuiGraphics gg, int w, int h) {
        if (!ClientCsState.hubEnabled) return;
        Minecraft mc = Minecraft.m_91087_();
        // The HUD stays hidden while team selection is on screen so it does not cover that menu.
        if (mc.f_91080_ instanceof TeamSelectScreen) return;
        Font f = mc.f_91062_;

        // The radar's top-left corner is (10,12), so the disc spans x 10..118 and y 12..120.
        drawRadar(gg, mc, f, 10, 12);
        drawTopBar(gg, f, w, mc);
        drawCenterBanners(gg, f, w, h);
        drawBottomPanel(gg, f, h);
        drawActionBars(gg, f, w, h);
        drawPickupHint(gg, f, w, h, mc);
    }

    private static void drawRadar(GuiGraphics gg, Minecraft mc, Font f, int x, int y) {
        LocalPlayer self = mc.f_91074_;
        if (self == null || mc.f_91073_ == null) return;
        int cx = x + RADAR_RADIUS;
        int cy = y + RADAR_RADIUS;

        // The halo is 3 px larger than the disc and the two fills are drawn over it, so only a 3
        // px shadow rim stays visible.
        fillCircle(gg, cx, cy, RADAR_RADIUS + 3, 0x32000000);
        fillCircle(gg, cx, cy, RADAR_RADIUS, 0xd611161e);
        fillCircle(gg, cx, cy, RADAR_RADIUS - 1, 0xc8131821);
        // Terrain and grid stay within r - 3 so that the rings drawn next at r and r - 1 stay
        // visible over them.
        drawRadarTerrain(gg, self, cx, cy, RADAR_RADIUS - 3);
        drawRadarGrid(gg, cx, cy, RADAR_RADIUS - 3);
        drawCircleRing(gg, cx, cy, RADAR_RADIUS, 0xff95e8ff);
        drawCircleRing(gg, cx, cy, RADAR_RADIUS - 1, 0x7095e8ff);

        drawRadarSite(gg, f, self, cx, cy, ClientCsState.bombSiteAX, ClientCsState.bombSiteAZ, "A", 0xffe5c339);
        drawRadarSite(gg, f, self, cx, cy, ClientCsState.bombSiteBX, ClientCsState.bombSiteBZ, "B", 0xffe5c339);

        // Teammates are drawn only when the local player's own team resolves to "ct" or "t"; no
        // visibility test applies to them, and dead teammates show grey.
        String ownTeam = teamKey(self.m_5647_());
        List<? extends Player> players = mc.f_91073_.m_6907_();
        if (!ownTeam.isEmpty()) {
            for (Player p : players) {
                if (p == self) continue;
                if (!ownTeam.equals(teamKey(p.m_5647_()))) continue;
                Vec3 radarPos = toRadarSpace(self, p.m_20185_(), p.m_20189_());
                int px = cx + (int) Math.round(radarPos.f_82479_);
                int py = cy + (int) Math.round(radarPos.f_82480_);
                // toRadarSpace already clamps to 49 px, and rounding cannot push a point past 52
                // px, so out-of-range teammates show pinned to the rim rather than dropped.
                if (((px - cx) * (px - cx) + (py - cy) * (py - cy)) > ((RADAR_RADIUS - 2) * (RADAR_RADIUS - 2))) continue;
                int color = p.m_6084_() ? 0xff86f5b0 : 0xff7b7f87;
                drawRadarDot(gg, px, py, color);
            }
        }

        // When the own team key is empty, every living player on a recognised team counts as an
        // enemy, but only those passing isEnemyVisible are drawn.
        for (Player p : players) {
            if (p == self || !p.m_6084_()) continue;
            String team = teamKey(p.m_5647_());
            if (team.isEmpty() || team.equals(ownTeam)) continue;
            if (!isEnemyVisible(self, p)) continue;
            Vec3 radarPos = toRadarSpace(self, p.m_20185_(), p.m_20189_());
            int px = cx + (int) Math.round(radarPos.f_82479_);
            int py = cy + (int) Math.round(radarPos.f_82480_);
            if (((px - cx) * (px - cx) + (py - cy) * (py - cy)) > (RADAR_RADIUS - 2) * (RADAR_RADIUS - 2)) continue;
            drawRadarDot(gg, px, py, 0xffff6f6f);
        }

        // Three small rectangles form the centre marker, with its lighter tip pointing up, which
        // is the facing direction on this radar.
        gg.m_280509_(cx - 2, cy - 6, cx + 3, cy - 4, 0xffccfff1);
        gg.m_280509_(cx - 1, cy - 4, cx + 2, cy, 0xffccfff1);
        gg.m_280509_(cx - 1, cy, cx + 2, cy + 2, 0xd67bcfae);
    }

    /**
     * Runs toRadarSpace backwards: each sampled radar pixel is turned into a world X/Z around the
     * player and coloured from the block there.
     */
    private static void drawRadarTerrain(GuiGraphics gg, LocalPlayer self, int cx, int cy, int r) {
        var look = self.m_20154_();
        double fx = look.f_82479_;
        double fz = look.f_82481_;
        double fl = Math.sqrt(fx * fx + fz * fz);
        // When the horizontal part of the look vector nearly vanishes (looking straight up or
        // down), the forward axis is rebuilt from yaw; yaw 0 gives (0, 1), i.e. +Z.
        if (fl < 0.0001) {
            double yawRad = Math.toRadians(self.m_146908_());
            fx = -Math.sin(yawRad);
            fz = Math.cos(yawRad);
            fl = 1.0;
        }
        fx /= fl;
        fz /= fl;
        // This is the horizontal perpendicular of forward on the player's right, and it serves as
        // the radar's screen X axis.
        double rx = -fz;
        double rz = fx;

        // Samples every 4 px and paints a 3x3 square per sample, so one-pixel gaps remain between
        // terrain cells.
        int step = 4;
        for (int py = -r; py <= r; py += step) {
            for (int px = -r; px <= r; px += step) {
                if (px * px + py * py > r * r) continue;
                // Inverse of the radar scaling: px = 49 gives side = 44 blocks; py is negated
                // because screen Y grows downward while forward is up.
                double side = (px / (double) (RADAR_RADIUS - 5)) * RADAR_RANGE_BLOCKS;
                double forward = -(py / (double) (RADAR_RADIUS - 5)) * RADAR_RANGE_BLOCKS;
                double wx = self.m_20185_() + side * rx + forward * fx;
                double wz = self.m_20189_() + side * rz + forward * fz;
                int color = radarTerrainColor(self, wx, wz);
                gg.m_280509_(cx + px - 1, cy + py - 1, cx + px + 2, cy + py + 2, color);
            }
        }
    }

    private static int radarTerrainColor(LocalPlayer self, double worldX, double worldZ) {
        int bx = (int) Math.floor(worldX);
        int bz = (int) Math.floor(worldZ);
        // The heightmap value minus one is the top block of that column; a result below the
        // world's minimum height yields a faint fixed colour instead of a block lookup.
        int topY = self.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz) - 1;
        if (topY < self.m_9236_().m_141937_()) return 0x24141a24;

        BlockPos pos = new BlockPos(bx, topY, bz);
        BlockState state = self.m_9236_().m_8055_(pos);
        MapColor mapColor = state.m_284242_(self.m_9236_(), pos);
        // A null map colour falls back to a dark blue-grey before darkening.
        int rgb = mapColor == null ? 0x2A3142 : mapColor.f_283871_;
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        // darken the map colour so dots and labels stay readable
        r = (int) (r * 0.62f);
        g = (int) (g * 0.62f);
        b = (int) (b * 0.62f);
        // Alpha 0x68 leaves the fill below partly visible; for example rgb 0x646464 becomes 62 per
        // channel, giving 0x683E3E3E.
        return (0x68 << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Lines sit at offsets -36, -18, 0, 18 and 36 px, all within r = 51, and the brighter centre
     * cross is then drawn over the dim lines at offset 0.
     */
    private static void drawRadarGrid(GuiGraphics gg, int cx, int cy, int r) {
        for (int i = -2; i <= 2; i++) {
            int off = i * 18;
            drawVerticalChord(gg, cx, cx + off, cy, r, 0x2e6a8a9f);
            drawHorizontalChord(gg, cx, cy + off, cy, r, 0x2e6a8a9f);
        }
        drawVerticalChord(gg, cx, cx, cy, r, 0x4a84afc7);
        drawHorizontalChord(gg, cx, cy, cy, r, 0x4a84afc7);
    }

    private static void drawRadarSite(GuiGraphics gg, Font f, LocalPlayer self, int cx, int cy, int wx, int wz, String text, int color) {
        // Integer.MIN_VALUE in either coordinate marks a site as unset, so nothing is drawn for
        // it.
        if (wx == Integer.MIN_VALUE || wz == Integer.MIN_VALUE) return;
        // Adding 0.5 aims at the centre of the block rather than its corner.
        Vec3 radarPos = toRadarSpace(self, wx + 0.5, wz + 0.5);
        int px = cx + (int) Math.round(radarPos.f_82479_);
        int py = cy + (int) Math.round(radarPos.f_82480_);
        // Clamped positions never pass about 49.7 px, under this 50 px limit, so distant sites
        // appear on the rim.
        if (((px - cx) * (px - cx) + (py - cy) * (py - cy)) > (RADAR_RADIUS - 4) * (RADAR_RADIUS - 4)) return;
        gg.m_280509_(px - 5, py - 5, px + 5, py + 5, 0x9a10161c);
        // The label is centred horizontally on a 10x10 dark backdrop.
        gg.m_280056_(f, text, px - f.m_92895_(text) / 2, py - 4, color, false);
    }

    // Rotates a world position into the player's view frame (forward = up) and scales it to radar pixels,
    // clamping anything beyond the radar range to the edge.
    private static Vec3 toRadarSpace(LocalPlayer self, double worldX, double worldZ) {
        double dx = worldX - self.m_20185_();
        double dz = worldZ - self.m_20189_();

        var look = self.m_20154_();
        double fx = look.f_82479_;
        double fz = look.f_82481_;
        double fl = Math.sqrt(fx * fx + fz * fz);
        if (fl < 0.0001) {
            double yawRad = Math.toRadians(self.m_146908_());
            fx = -Math.sin(yawRad);
            fz = Math.cos(yawRad);
            fl = 1.0;
        }
        fx /= fl;
        fz /= fl;
        double rx = -fz;
        double rz = fx;

        // Example: facing +Z gives f = (0,1) and r = (-1,0); a point at dx = -10, dz = 0 gives
        // side = 10, which later becomes about 11 px to the right of centre.
        double side = dx * rx + dz * rz;
        double forward = dx * fx + dz * fz;

        double dist = Math.sqrt(side * side + forward * forward);
        // Example: a player 88 blocks away gets mul = 0.5, landing at 44 blocks, which is the 49
        // px edge.
        if (dist > RADAR_RANGE_BLOCKS) {
            double mul = RADAR_RANGE_BLOCKS / Math.max(0.0001, dist);
            side *= mul;
            forward *= mul;
        }

        double px = (side / RADAR_RANGE_BLOCKS) * (RADAR_RADIUS - 5);
        double py = -(forward / RADAR_RANGE_BLOCKS) * (RADAR_RADIUS - 5);
        return new Vec3(px, py, 0.0);
    }

    /**
     * A 5x5 dark backing with a 3x3 coloured centre keeps dots visible over any terrain colour.
     */
    private static void drawRadarDot(GuiGraphics gg, int x, int y, int color) {
        gg.m_280509_(x - 2, y - 2, x + 3, y + 3, 0xa2000000);
        gg.m_280509_(x - 1, y - 1, x + 2, y + 2, color);
    }

    private static void drawVerticalChord(GuiGraphics gg, int cx, int x, int cy, int r, int color) {
        int ox = x - cx;
        if (Math.abs(ox) > r) return;
        // Example with r = 51 and ox = 36: sqrt(2601 - 1296) ≈ 36.1, truncated to 36, so the line
        // runs from cy - 36 to cy + 36 inclusive.
        int half = (int) Math.sqrt(r * r - ox * ox);
        gg.m_280509_(x, cy - half, x + 1, cy + half + 1, color);
    }

    private static void drawHorizontalChord(GuiGraphics gg, int cx, int y, int cy, int r, int color) {
        int oy = y - cy;
        if (Math.abs(oy) > r) return;
        int half = (int) Math.sqrt(r * r - oy * oy);
        gg.m_280509_(cx - half, y, cx + half + 1, y + 1, color);
    }

    private static void fillCircle(GuiGraphics gg, int cx, int cy, int r, int color) {
        // Fills the disc one row at a time, each row 2 * half + 1 px wide, using the same chord
        // width formula as the grid lines.
        for (int oy = -r; oy <= r; oy++) {
            int half = (int) Math.sqrt(r * r - oy * oy);
            gg.m_280509_(cx - half, cy + oy, cx + half + 1, cy + oy + 1, color);
        }
    }

    private static void drawCircleRing(GuiGraphics gg, int cx, int cy, int r, int color) {
        // Plots 180 single pixels 2 degrees apart; at r = 54 they are about 1.9 px apart along the
        // circle.
        for (int a = 0; a < 360; a += 2) {
            double rad = Math.toRadians(a);
            int px = cx + (int) Math.round(Math.cos(rad) * r);
            int py = cy + (int) Math.round(Math.sin(rad) * r);
            gg.m_280509_(px, py, px + 1, py + 1, color);
        }
    }

    private static void drawTopBar(GuiGraphics gg, Font f, int w, Minecraft mc) {
        String score = "CT " + ClientCsState.ctScore + "  :  " + ClientCsState.tScore + " T";
        // Example: 125 seconds left gives "02:05".
        String time = String.format("%02d:%02d", ClientCsState.secondsLeft / 60, ClientCsState.secondsLeft % 60);
        String buy;
        // Warmup takes precedence over the buy countdown, and "LIVE" shows once the buy time
        // reaches zero.
        if (ClientCsState.phase == RoundPhase.WARMUP) {
            buy = tr("hud.killfeedtacz.warmup", "WARMUP");
        } else if (ClientCsState.buySecondsLeft > 0) {
            buy = tr("hud.killfeedtacz.buy", "BUY ") + ClientCsState.buySecondsLeft + "s";
        } else {
            buy = tr("hud.killfeedtacz.live", "LIVE");
        }

        int panelW = 214;
        // The 214 px panel is centred; the 94 px team strips sit 2 px outside it on each side, at
        // x - 96 and x + 216.
        int x = (w - panelW) / 2;
        int y = 8;
        gg.m_280509_(x, y, x + panelW, y + 24, 0x8f0e131a);
        gg.m_280509_(x, y + 23, x + panelW, y + 24, 0x6c4f6e8f);

        gg.m_280056_(f, score, x + 10, y + 7, 0x00e8eef7, false);
        gg.m_280056_(f, time, x + (panelW / 2) - (f.m_92895_(time) / 2), y + 7, 0x00cfd8e3, false);
        gg.m_280056_(f, buy, x + panelW - f.m_92895_(buy) - 10, y + 7, ClientCsState.buySecondsLeft > 0 ? 0x008be39a : 0x00a2b3c5, false);
        drawTeamStrip(gg, mc, x - 96, y, true);
        drawTeamStrip(gg, mc, x + panelW + 2, y, false);

        // The C4 timer box is centred in a band from y 42 to 58, just below the score bar.
        if (ClientCsState.bombPlanted) {
            String bomb = "C4 " + ClientCsState.bombSeconds;
            int bw = f.m_92895_(bomb);
            gg.m_280509_((w - bw - 16) / 2, 42, (w + bw + 16) / 2, 58, 0xad4a1111);
            gg.m_280056_(f, bomb, (w - bw) / 2, 47, 0x00ffc4c4, false);
        }
    }

    private static void drawCenterBanners(GuiGraphics gg, Font f, int w, int h) {
        // The banner shows only until the wall-clock time bannerUntil in milliseconds, and only
        // while the banner text is non-empty.
        if (System.currentTimeMillis() >= ClientCsState.bannerUntil || ClientCsState.roundBanner.isEmpty()) return;
        String mvp = ClientCsState.mvpName.isEmpty() ? "" : "MVP: " + ClientCsState.mvpName + " - " + ClientCsState.mvpReason;
        int bw = Math.max(f.m_92895_(ClientCsState.roundBanner), f.m_92895_(mvp));
        int bx = (w - bw - 28) / 2;
        int by = h / 2 - 30;
        // The box fits the wider of the two lines plus 14 px padding on each side, and is 22 px
        // tall without the MVP line or 36 px with it.
        gg.m_280509_(bx, by, bx + bw + 28, by + (mvp.isEmpty() ? 22 : 36), 0xbc111923);
        gg.m_280056_(f, ClientCsState.roundBanner, bx + 14, by + 8, 0x00eaf3ff, false);
        if (!mvp.isEmpty()) {
            gg.m_280056_(f, mvp, bx + 14, by + 21, 0x00b5c4d5, false);
        }
    }

    private static void drawBottomPanel(GuiGraphics gg, Font f, int h) {
        String line1 = "$" + ClientCsState.selfMoney + "   K:" + ClientCsState.selfKills + " D:" + ClientCsState.selfDeaths +
                " A:" + ClientCsState.selfAssists + " MVP:" + ClientCsState.selfMvp;
        String line2 = tr("hud.killfeedtacz.team", "TEAM") + " " + ClientCsState.teamLabel + "   " +
                tr("hud.killfeedtacz.min_next", "MIN NEXT") + " $" + ClientCsState.minNextRoundMoney;
        // With zero deaths, KD shows the kill count itself (7 kills gives 7.00); otherwise, for
        // example, 10 kills and 4 deaths give 2.50.
        double kd = ClientCsState.selfTotalDeaths <= 0 ? ClientCsState.selfTotalKills : ClientCsState.selfTotalKills / (double) ClientCsState.selfTotalDeaths;
        // Locale.US keeps the decimal point in KD whatever the client locale is.
        String line3 = String.format(Locale.US, "HUB$:%d  ALL-TIME K:%d D:%d KD:%.2f W:%d",
                ClientCsState.selfHubMoney, ClientCsState.selfTotalKills, ClientCsState.selfTotalDeaths, kd, ClientCsState.selfTotalWins);

        int panelW = Math.max(Math.max(f.m_92895_(line1), f.m_92895_(line2)), f.m_92895_(line3)) + 16;
        int x = 10;
        int y = h - 44;
        gg.m_280509_(x, y, x + panelW, y + 34, 0x8e0e131a);
        gg.m_280056_(f, line1, x + 8, y + 4, 0x00dbe5f2, false);
        gg.m_280056_(f, line2, x + 8, y + 14, 0x009fb3c9, false);
        gg.m_280056_(f, line3, x + 8, y + 24, 0x00d9c07b, false);
    }

    private static void drawActionBars(GuiGraphics gg, Font f, int w, int h) {
        // Each bar appears only while both its progress and total are positive; plant sits at h -
        // 78 and defuse below it at h - 62.
        if (ClientCsState.plantProgress > 0 && ClientCsState.plantTotal > 0) {
            drawProgress(gg, f, (w / 2) - 110, h - 78, 220, tr("hud.killfeedtacz.planting", "Planting C4"), ClientCsState.plantProgress, ClientCsState.plantTotal, 0x00ff997a);
        }
        if (ClientCsState.defuseProgress > 0 && ClientCsState.defuseTotal > 0) {
            drawProgress(gg, f, (w / 2) - 110, h - 62, 220, tr("hud.killfeedtacz.defusing", "Defusing C4"), ClientCsState.defuseProgress, ClientCsState.defuseTotal, 0x008ad9ff);
        }
        // The match-end notice occupies h - 94 to h - 78, directly above the plant bar.
        if (ClientCsState.matchEnding) {
            String txt = tr("hud.killfeedtacz.match_end", "Match finished. Teleporting to hub...");
            int tw = f.m_92895_(txt);
            gg.m_280509_((w - tw - 18) / 2, h - 94, (w + tw + 18) / 2, h - 78, 0xac10151b);
            gg.m_280056_(f, txt, (w - tw) / 2, h - 89, 0x00d4dfec, false);
        }
    }

    private static void drawProgress(GuiGraphics gg, Font f, int x, int y, int w, String label, int value, int total, int accent) {
        // Example: value 30 of total 60 in a 220 px bar fills 0.5 * 218 = 109 px; values past the
        // total clamp to 218, and a zero total is treated as 1.
        int filled = Math.max(0, Math.min(w - 2, (int) ((value / (double) Math.max(1, total)) * (w - 2))));
        gg.m_280509_(x, y, x + w, y + 12, 0xa2101319);
        // The accent's alpha byte is replaced by 0xC0 so the fill is partly transparent.
        gg.m_280509_(x + 1, y + 1, x + 1 + filled, y + 11, 0xc0000000 | accent);
        gg.m_280056_(f, label, x + 4, y + 2, 0x00eef4fc, false);
    }

    private static void drawPickupHint(GuiGraphics gg, Font f, int w, int h, Minecraft mc) {
        // The hint shows only when PickupKeyHandler.findTargetItem returns an item for this frame.
        ItemEntity target = PickupKeyHandler.findTargetItem(mc);
        if (target == null) return;
        String hint = tr("hud.killfeedtacz.pickup", "Press G to pick up");
        int hw = f.m_92895_(hint);
        gg.m_280509_((w - hw - 18) / 2, h - 54, (w + hw + 18) / 2, h - 38, 0x91111822);
        gg.m_280056_(f, hint, (w - hw) / 2, h - 49, 0x00ecf5ff, false);
    }

    private static void drawTeamStrip(GuiGraphics gg, Minecraft mc, int x, int y, boolean ct) {
        String section = ct ? "CT" : "T";
        int accent = ct ? KillFeedConstants.COLOR_CT : KillFeedConstants.COLOR_T;
        int w = 94;
        gg.m_280509_(x, y, x + w, y + 24, 0x8f0e131a);
        gg.m_280509_(x, y + 23, x + w, y + 24, 0x80000000 | accent);
        int px = x + 4;
        int py = y + 6;
        // rowsFor returns at most five rows; heads start 4 px in and step 17 px, so the fifth ends
        // at 85 of the 94 px strip and the width check never cuts them short.
        for (PlayerRow row : rowsFor(section)) {
            if (px + 13 > x + w) break;
            // Any status other than exactly "ALIVE" draws the head dimmed.
            drawHead(gg, mc, row.name, px, py, !"ALIVE".equals(row.status));
            px += 17;
        }
    }

    private static void drawHead(GuiGraphics gg, Minecraft mc, String name, int x, int y, boolean dead) {
        ResourceLocation skin = DEFAULT_SKIN;
        if (mc.m_91403_() != null) {
            // Linear scan of the tab list with a case-insensitive name match; the first match
            // supplies the skin.
            for (PlayerInfo info : mc.m_91403_().m_105142_()) {
                if (info.m_105312_().getName().equalsIgnoreCase(name)) {
                    skin = info.m_105337_();
                    break;
                }
            }
        }
        if (dead) gg.m_280246_(0.45f, 0.45f, 0.45f, 1f);
        // Draws the 8x8 face region at (8,8) of the 64x64 skin texture, scaled to 12x12.
        gg.m_280411_(skin, x, y, 12, 12, 8.0f, 8.0f, 8, 8, 64, 64);
        // The tint is reset after each head so later HUD draws are not greyed.
        gg.m_280246_(1f, 1f, 1f, 1f);
    }

    /**
     * tabRows is a flat list where a bare "CT", "T" or "SPEC" starts a section and later rows
     * belong to it; rows before any header are skipped because current starts empty.
     */
    private static List<PlayerRow> rowsFor(String section) {
        List<PlayerRow> list = new ArrayList<>();
        String current = "";
        for (String row : ClientCsState.tabRows) {
            if ("CT".equals(row) || "T".equals(row) || "SPEC".equals(row)) {
                current = row;
                continue;
            }
            if (!section.equals(current)) continue;
            String[] parts = row.split("\\|");
            if (parts.length < 1) continue;
            // Rows split on '|': field 0 is the name and field 7 the status, which defaults to
            // "ALIVE" when a row has fewer than eight fields.
            String status = parts.length >= 8 ? parts[7] : "ALIVE";
            list.add(new PlayerRow(parts[0], status));
            if (list.size() >= 5) break;
        }
        return list;
    }

    private static String tr(String key, String fallback) {
        String v = I18n.m_118938_(key);
        // I18n returns the key itself for a missing translation, and that is detected here so the
        // English fallback is shown instead.
        return v.equals(key) ? fallback : v;
    }

    // Maps scoreboard team names to "ct", "t" or "" (unknown).
    private static String teamKey(Team team) {
        if (team == null) return "";
        String n = team.m_5758_().toLowerCase(Locale.ROOT);
        // Example: "counter_terrorists" matches "counter" and becomes "ct" before the "terror"
        // check is reached, while a name like "red" maps to "".
        if (n.equals("ct") || n.contains("counter") || n.startsWith("ct_") || n.endsWith("_ct")) return "ct";
        if (n.equals("t") || n.startsWith("t_") || n.endsWith("_t")) return "t";
        if (n.contains("terror") && !n.contains("counter")) return "t";
        return "";
    }

    private static boolean isEnemyVisible(LocalPlayer self, Player enemy) {
        if (self == null || enemy == null || self.m_9236_() == null) return false;
        Vec3 look = self.m_20154_().m_82541_();
        // Aims at 65% of the enemy's height above its position, measured from the value m_146892_
        // returns for the local player.
        Vec3 toEnemy = enemy.m_20182_().m_82520_(0.0, enemy.m_20206_() * 0.65, 0.0).m_82546_(self.m_146892_());
        double distance = toEnemy.m_82553_();
        // 52.8 blocks is 1.2 times the radar range; a zero distance is rejected before
        // normalising.
        if (distance <= 0.0001 || distance > 52.8) return false;
        Vec3 dirToEnemy = toEnemy.m_82541_();
        double dot = dirToEnemy.m_82526_(look);
        // A dot product of at least 0.25 keeps enemies within about 75.5 degrees of the view
        // direction; only then does m_142582_ decide.
        if (dot < 0.25) return false;
        return self.m_142582_(enemy);
    }

    /**
     * Name and status parsed from one tab row by rowsFor.
     */
    private record PlayerRow(String name, String status) {}
}
