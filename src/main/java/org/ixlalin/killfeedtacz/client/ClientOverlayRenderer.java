/*
 * Draws a HUD overlay registered above all others. It has three parts: a right-aligned stack of
 * kill-feed rows at the top, a centred "KILLED BY" recap for the newest row whose victim is the
 * self player, and, in spectator mode, a panel about the watched player. Each frame takes a
 * snapshot from KillFeedManager and turns each row's age into an alpha with getAlpha. It sizes
 * each row by summing measured widths, then draws it left to right. Colours pass through
 * withAlpha, so text, icons and backgrounds all fade together. Nothing is drawn while a
 * TeamSelectScreen is open.
 */
package org.ixlalin.killfeedtacz.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.Team;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.ixlalin.killfeedtacz.KillFeedConstants;
import org.ixlalin.killfeedtacz.cs.client.TeamSelectScreen;

@Mod.EventBusSubscriber(modid = "killfeedtacz", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientOverlayRenderer {

    private ClientOverlayRenderer() {
    }

    private static final ResourceLocation GUI_ICONS = new ResourceLocation("textures/gui/icons.png");

    /**
     * Rows are 17 pixels apart, but each background rectangle is ENTRY_HEIGHT - 2 = 15 tall,
     * leaving a 2 pixel gap between rows.
     */
    private static final int ENTRY_HEIGHT = 17;
    private static final int TOP_MARGIN = 12;
    private static final int RIGHT_MARGIN = 10;

    private static final int COLOR_HEADSHOT = 0xFF8A8A;
    private static final int COLOR_WALLBANG = 0xC6CCD4;

    /**
     * Ignores the gui and partial tick and passes only the graphics and the screen size to render.
     */
    private static final IGuiOverlay OVERLAY = (gui, guiGraphics, partialTick, width, height) -> render(guiGraphics, width, height);

    public static void init() {
        MinecraftForge.EVENT_BUS.register(KillFeedManager.getInstance());
    }

    @SubscribeEvent
    public static void onRegisterOverlay(final RegisterGuiOverlaysEvent event) {
        // Registered above all other overlays under the id "killfeed", so it draws on top of the
        // rest of the HUD.
        event.registerAboveAll("killfeed", OVERLAY);
    }

    private static void render(GuiGraphics graphics, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        // Hides both the feed and the spectator panel while the team selection screen is up, so
        // they don't draw over it.
        if (mc.f_91080_ instanceof TeamSelectScreen) {
            return;
        }
        renderKillFeed(graphics, screenWidth);
        renderSpectatorTarget(graphics, screenWidth, screenHeight, mc);
    }

    private static void renderKillFeed(GuiGraphics graphics, int screenWidth) {
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;
        // Taking the snapshot also drops expired rows. Drawing then works on a fixed copy while
        // new packets can still add entries.
        List<KillFeedEntry> entries = KillFeedManager.getInstance().getEntriesSnapshot();
        // Without a player, selfId is null and selfName is empty, so no row is marked as the
        // player's own kill or death.
        UUID selfId = mc.f_91074_ == null ? null : mc.f_91074_.m_20148_();
        String selfName = mc.f_91074_ == null ? "" : mc.f_91074_.m_36316_().getName();
        KillFeedEntry selfDeathEntry = null;

        for (int i = 0; i < entries.size(); i++) {
            KillFeedEntry entry = entries.get(i);
            // A skipped row still keeps its slot, because y comes from the index i and not from a
            // count of drawn rows.
            float alpha = getAlpha(entry.createdAtMillis());
            if (alpha <= 0f) {
                continue;
            }

            boolean selfKill = selfId != null && selfId.equals(entry.killerId());
            // the victim is matched by name, the killer by UUID
            boolean selfDeath = !selfName.isBlank() && selfName.equalsIgnoreCase(entry.victimName());
            // Keeps the newest matching death for the recap. The list is newest first and the
            // comparison is strict, so on equal times the first row found wins.
            if (selfDeath && (selfDeathEntry == null || entry.createdAtMillis() > selfDeathEntry.createdAtMillis())) {
                selfDeathEntry = entry;
            }

            String killerTeam = entry.killerHasTeam() ? "[" + entry.killerTeamLabel() + "]" : "";
            String victimTeam = entry.victimHasTeam() ? "[" + entry.victimTeamLabel() + "]" : "";

            int killerTeamW = killerTeam.isEmpty() ? 0 : font.m_92895_(killerTeam) + 4;
            int victimTeamW = victimTeam.isEmpty() ? 0 : font.m_92895_(victimTeam) + 4;
            int killerNameW = font.m_92895_(entry.killerName());
            int victimNameW = font.m_92895_(entry.victimName());
            int flagsW = (entry.headshot() ? 12 : 0) + (entry.wallbang() ? 12 : 0);
            // The row is laid out as: team label, killer, 7 px gap, 16 px item, 12 px per flag, 7
            // px gap, victim, team label. For example, with no teams, names 30 and 40 wide and a
            // headshot, the width is 30+7+16+12+7+40 = 112. On a 400 wide screen, x = 400-10-112-8
            // = 270. The rectangle then ends at 390, exactly RIGHT_MARGIN from the edge, and the
            // extra 8 gives 4 px of padding on each side.
            int contentWidth = killerTeamW + killerNameW + 7 + 16 + flagsW + 7 + victimNameW + victimTeamW;
            int x = screenWidth - RIGHT_MARGIN - contentWidth - 8;
            int y = TOP_MARGIN + i * ENTRY_HEIGHT;

            // slide in from the right while fading in
            float lifeMs = (System.currentTimeMillis() - entry.createdAtMillis());
            // During fade-in alpha runs 0 to 1, so the offset shrinks from 20 to 0. At 100 ms,
            // alpha 0.5 shifts the row 10 pixels right.
            if (lifeMs < KillFeedConstants.FADE_IN_MILLIS) {
                float t = 1f - alpha;
                x += (int) (20f * t);
            }

            // At full alpha a headshot backing is 150 of 255 opaque, and other rows are 120.
            int bgAlpha = entry.headshot() ? (int) (alpha * 150) : (int) (alpha * 120);
            int bgColor = 0;
            if (selfKill) bgColor = 0x1B3315;
            // A row can be both when self is the killer and the victim. The red background then
            // wins here, while the border below picks green.
            if (selfDeath) bgColor = 0x341313;
            graphics.m_280509_(x, y, x + contentWidth + 8, y + ENTRY_HEIGHT - 2, (bgAlpha << 24) | bgColor);
            if (entry.headshot()) {
                graphics.m_280509_(x, y, x + contentWidth + 8, y + ENTRY_HEIGHT - 2, (((int) (alpha * 25)) << 24) | 0x330000);
            }
            // These are one-pixel lines at the top and bottom edges of the row's rectangle.
            if (selfKill || selfDeath) {
                int border = selfKill ? 0xFF6EEB80 : 0xFFCC6666;
                int c = withAlpha(border, alpha);
                graphics.m_280509_(x, y, x + contentWidth + 8, y + 1, c);
                graphics.m_280509_(x, y + ENTRY_HEIGHT - 3, x + contentWidth + 8, y + ENTRY_HEIGHT - 2, c);
            }

            int tx = x + 4;
            int ty = y + 4;

            if (!killerTeam.isEmpty()) {
                graphics.m_280056_(font, killerTeam, tx, ty, withAlpha(entry.killerTeamColor(), alpha), false);
                tx += killerTeamW;
            }
            // A name takes its team colour, or white without a team. On a headshot the colour is
            // then shifted toward red.
            int killerNameColor = entry.killerHasTeam() ? entry.killerTeamColor() : KillFeedConstants.COLOR_NAME;
            if (entry.headshot()) {
                killerNameColor = tintRed(killerNameColor);
            }
            graphics.m_280056_(font, entry.killerName(), tx, ty, withAlpha(killerNameColor, alpha), false);
            tx += killerNameW + 7;

            // The 16 pixel item starts one pixel above the row top, so it spans the 15 pixel
            // rectangle.
            renderItem(graphics, entry.weapon(), tx, y - 1, alpha);
            tx += 16;

            if (entry.headshot()) {
                // Each flag is an 8 px square placed 2 px into its 12 px slot and 3 px down, which
                // centres it vertically in the row.
                renderHeadshotIcon(graphics, tx + 2, y + 3, alpha);
                tx += 12;
            }
            if (entry.wallbang()) {
                renderWallbangIcon(graphics, tx + 2, y + 3, alpha);
                tx += 12;
            }

            tx += 7;

            int victimNameColor = entry.victimHasTeam() ? entry.victimTeamColor() : KillFeedConstants.COLOR_NAME;
            if (entry.headshot()) {
                victimNameColor = tintRed(victimNameColor);
            }
            graphics.m_280056_(font, entry.victimName(), tx, ty, withAlpha(victimNameColor, alpha), false);
            // This +4 is the same gap that was counted into victimTeamW.
            tx += victimNameW + 4;
            if (!victimTeam.isEmpty()) {
                graphics.m_280056_(font, victimTeam, tx, ty, withAlpha(entry.victimTeamColor(), alpha), false);
            }
        }

        // Called once after the loop, with only the newest row that matched selfDeath and was
        // still visible.
        renderDeathRecap(graphics, screenWidth, selfDeathEntry);
    }

    /**
     * Shows only while the entry is at most DISPLAY_MILLIS old, so it disappears as the row begins
     * fading out. The box is w + 42 wide: the icon sits at +6, the text starts at +26, and 16 px
     * are left after it. For example, with w = 80 on a 400 wide screen, x = (400-122)/2 = 139.
     */
    private static void renderDeathRecap(GuiGraphics graphics, int screenWidth, KillFeedEntry entry) {
        if (entry == null) {
            return;
        }
        long age = System.currentTimeMillis() - entry.createdAtMillis();
        if (age > KillFeedConstants.DISPLAY_MILLIS) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91062_ == null) {
            return;
        }
        String text = "KILLED BY " + entry.killerName();
        int w = mc.f_91062_.m_92895_(text);
        int x = (screenWidth - w - 42) / 2;
        int y = 90;
        graphics.m_280509_(x, y, x + w + 42, y + 20, 0xB0191E26);
        graphics.m_280056_(mc.f_91062_, text, x + 26, y + 6, 0xFFE7EFFB, false);
        renderItem(graphics, entry.weapon(), x + 6, y + 2, 0.95f);
    }

    /**
     * Shown only in spectator mode, and only when the camera entity is a Player other than
     * mc.f_91074_. It draws the optional label and the name in a centred box, the hint line under
     * it, and, when there is one, a held-item panel above it.
     */
    private static void renderSpectatorTarget(GuiGraphics graphics, int screenWidth, int screenHeight, Minecraft mc) {
        if (mc.f_91074_ == null || mc.f_91072_ == null) return;
        if (mc.f_91072_.m_105295_() != GameType.SPECTATOR) return;
        Entity camera = mc.m_91288_();
        if (!(camera instanceof Player target) || target == mc.f_91074_) {
            return;
        }

        String name = target.m_36316_().getName();
        Team team = target.m_5647_();
        // A team counts only if its m_5758_ value is non-null, not blank and not "default" in any
        // case. That value then becomes the label, for example "[CT] ".
        boolean hasTeam = team != null && team.m_5758_() != null && !team.m_5758_().isBlank() && !"default".equalsIgnoreCase(team.m_5758_());
        int teamColor = 0xFFFFFF;
        String teamLabel = "";
        if (hasTeam) {
            teamLabel = "[" + team.m_5758_() + "] ";
            ChatFormatting fmt = team.m_7414_();
            // Falls back to white unless the team's formatting gives a non-null value other than
            // -1.
            if (fmt != null && fmt.m_126665_() != null && fmt.m_126665_() != -1) {
                teamColor = fmt.m_126665_();
            }
        }

        Font font = mc.f_91062_;
        String hint = "A / D";
        int hintW = font.m_92895_(hint);
        int nameW = font.m_92895_(name);
        int teamW = hasTeam ? font.m_92895_(teamLabel) : 0;
        int contentW = nameW + teamW;

        // The box is content + 14 wide, with 7 px of padding on each side, and is centred
        // horizontally. The hint is centred on its own line at y + 20, just under the 18 px box.
        int x = (screenWidth - contentW - 14) / 2;
        int y = screenHeight - 46;
        graphics.m_280509_(x, y, x + contentW + 14, y + 18, 0x90000000);
        int tx = x + 7;
        if (hasTeam) {
            graphics.m_280056_(font, teamLabel, tx, y + 5, teamColor, false);
            tx += teamW;
        }
        graphics.m_280056_(font, name, tx, y + 5, hasTeam ? teamColor : KillFeedConstants.COLOR_NAME, false);
        graphics.m_280056_(font, hint, screenWidth / 2 - hintW / 2, y + 20, 0xB8B8B8, false);

        ItemStack held = target.m_21205_();
        // The held-item panel is drawn only when m_41619_ on the stack is false. It sits 18 px
        // above the name box, with the icon at x + 5 and the m_41786_ text at x + 23.
        if (!held.m_41619_()) {
            int wy = y - 18;
            graphics.m_280509_(x, wy, x + contentW + 14, wy + 16, 0x7B0E141C);
            renderItem(graphics, held, x + 5, wy, 0.95f);
            String wname = held.m_41786_().getString();
            graphics.m_280056_(font, wname, x + 23, wy + 4, 0xD7E3F2, false);
        }
    }

    /**
     * The colour factor applies alpha to the item. It is reset to 1,1,1,1 afterwards, so later
     * draws are not faded or tinted.
     */
    private static void renderItem(GuiGraphics graphics, ItemStack stack, int x, int y, float alpha) {
        RenderSystem.enableBlend();
        graphics.m_280246_(1f, 1f, 1f, alpha);
        graphics.m_280480_(stack, x, y);
        graphics.m_280246_(1f, 1f, 1f, 1f);
    }

    private static void renderHeadshotIcon(GuiGraphics graphics, int x, int y, float alpha) {
        int glow = ((int) (alpha * 75) << 24) | 0x9A1B1B;
        graphics.m_280509_(x - 1, y - 1, x + 9, y + 9, glow);
        graphics.m_280509_(x, y, x + 8, y + 8, withAlpha(0x2C0C0C, alpha));
        graphics.m_280056_(Minecraft.m_91087_().f_91062_, "H", x + 2, y + 1, withAlpha(COLOR_HEADSHOT, alpha), false);
    }

    private static void renderWallbangIcon(GuiGraphics graphics, int x, int y, float alpha) {
        graphics.m_280509_(x, y, x + 8, y + 8, withAlpha(0x1B1E24, alpha));
        graphics.m_280056_(Minecraft.m_91087_().f_91062_, "W", x + 1, y + 1, withAlpha(COLOR_WALLBANG, alpha), false);
    }

    /**
     * Adds 35 to red and takes 20 from green and blue, each clamped to 0..255, and drops any alpha
     * byte. For example, white 0xFFFFFF becomes 0xFFEBEB, and CT blue 0x5BA8FF becomes 0x7E94EB.
     */
    private static int tintRed(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        r = Math.min(255, r + 35);
        g = Math.max(0, g - 20);
        b = Math.max(0, b - 20);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Alpha 0..1 is scaled into the top byte, e.g. 0.5 gives 127 (0x7F). Any alpha already in rgb
     * is dropped. The byte is at least 4, since the font draws text with a lower one fully opaque.
     */
    private static int withAlpha(int rgb, float alpha) {
        return (Math.max(4, (int) (alpha * 255)) << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * The alpha rises 0 to 1 over the first 200 ms, stays at 1 up to 4000 ms, then falls to 0 at
     * 4300 ms. For example, age 4150 gives 1 - 150/300 = 0.5. A creation time in the future gives
     * 0, so that row stays hidden.
     */
    private static float getAlpha(long createdAtMillis) {
        long age = System.currentTimeMillis() - createdAtMillis;
        if (age < 0L) {
            return 0f;
        }
        if (age < KillFeedConstants.FADE_IN_MILLIS) {
            return age / (float) KillFeedConstants.FADE_IN_MILLIS;
        }
        long fadeOutStart = KillFeedConstants.DISPLAY_MILLIS;
        if (age <= fadeOutStart) {
            return 1f;
        }
        long fadeAge = age - fadeOutStart;
        if (fadeAge >= KillFeedConstants.FADE_OUT_MILLIS) {
            return 0f;
        }
        return 1f - (fadeAge / (float) KillFeedConstants.FADE_OUT_MILLIS);
    }
}
