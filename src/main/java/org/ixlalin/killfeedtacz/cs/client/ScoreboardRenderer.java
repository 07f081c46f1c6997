/*
 * Draws a team scoreboard panel in place of the vanilla player list while hub mode is on and the
 * key checked at f_92099_ is held. The overlay is registered above all others on the mod bus.
 * Runtime's pre-render handler cancels the vanilla PLAYER_LIST overlay under the same condition,
 * so only one list shows. Rows come from ClientCsState.tabRows as either team header markers or
 * pipe-separated player lines.
 */
package org.ixlalin.killfeedtacz.cs.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.ixlalin.killfeedtacz.KillFeedConstants;

@Mod.EventBusSubscriber(modid = "killfeedtacz", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class ScoreboardRenderer {
    private static final IGuiOverlay OVERLAY = (gui, graphics, partialTick, width, height) -> render(graphics, width, height);

    @SubscribeEvent
    public static void register(RegisterGuiOverlaysEvent event) {
        // "cs_tab" is drawn above every other overlay, but render itself returns early unless the
        // same conditions hold.
        event.registerAboveAll("cs_tab", OVERLAY);
    }

    @Mod.EventBusSubscriber(modid = "killfeedtacz", value = Dist.CLIENT)
    public static class Runtime {
        @SubscribeEvent
        public static void onOverlayPre(RenderGuiOverlayEvent.Pre event) {
            Minecraft mc = Minecraft.m_91087_();
            if (!ClientCsState.hubEnabled || mc.f_91074_ == null) return;

            // Only the PLAYER_LIST overlay is cancelled; every other overlay still renders while
            // the key is held.
            if (mc.f_91066_.f_92099_.m_90857_() && event.getOverlay().id().equals(VanillaGuiOverlay.PLAYER_LIST.id())) {
                event.setCanceled(true);
            }
        }
    }

    private static void render(GuiGraphics graphics, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        if (!ClientCsState.hubEnabled || mc.f_91074_ == null) return;
        if (!mc.f_91066_.f_92099_.m_90857_()) return;

        Font font = mc.f_91062_;
        // The panel is a fixed 520 wide and centred; for a screen width of 854, x = (854 - 520) /
        // 2 = 167. Screens narrower than 520 give a negative x.
        int panelW = 520;
        int x = (width - panelW) / 2;
        int y = 34;
        // An empty list still gets one row of height, so panelH is at least 28 + 12 = 40.
        int rows = Math.max(1, ClientCsState.tabRows.size());
        int panelH = 28 + rows * 12;

        // The full panel fill is drawn first, then the 22-pixel header band over its top.
        graphics.m_280509_(x, y, x + panelW, y + panelH, 0xDE0F1319);
        graphics.m_280509_(x, y, x + panelW, y + 22, 0xDE17202D);

        graphics.m_280056_(font, "NAME", x + 12, y + 7, 0xA8BDD3, false);
        // The column x offsets here must match those used for each player row below, or headers
        // and values will not line up.
        graphics.m_280056_(font, "K", x + 215, y + 7, 0xA8BDD3, false);
        graphics.m_280056_(font, "D", x + 238, y + 7, 0xA8BDD3, false);
        graphics.m_280056_(font, "A", x + 261, y + 7, 0xA8BDD3, false);
        graphics.m_280056_(font, "$", x + 289, y + 7, 0xA8BDD3, false);
        graphics.m_280056_(font, "PING", x + 360, y + 7, 0xA8BDD3, false);
        graphics.m_280056_(font, "MVP", x + 420, y + 7, 0xA8BDD3, false);
        graphics.m_280056_(font, "STATE", x + 465, y + 7, 0xA8BDD3, false);

        int ty = y + 26;
        for (String row : ClientCsState.tabRows) {
            // "CT", "T" and "SPEC" rows are section headers; any other row is parsed as a player
            // line.
            if ("CT".equals(row)) {
                graphics.m_280056_(font, "COUNTER-TERRORISTS", x + 12, ty, KillFeedConstants.COLOR_CT, false);
            } else if ("T".equals(row)) {
                graphics.m_280056_(font, "TERRORISTS", x + 12, ty, KillFeedConstants.COLOR_T, false);
            } else if ("SPEC".equals(row)) {
                graphics.m_280056_(font, "SPECTATORS", x + 12, ty, 0x8EA1B8, false);
            } else {
                // Fields are name, K, D, A, money, ping, MVP and an optional status.
                // "Ann|0|3|0|1200|55|0|DEAD" draws in red. Because split drops trailing empty
                // fields, "Bob|5|2|1|800|40|" gives six parts, and that row is left blank.
                String[] parts = row.split("\\|");
                if (parts.length >= 7) {
                    // With no eighth field the status is taken as "ALIVE" and the row uses the
                    // default colour.
                    String status = parts.length >= 8 ? parts[7] : "ALIVE";
                    String name = parts[0];
                    int color = 0xE5EDF7;
                    if ("DEAD".equals(status)) color = 0xFF7777;
                    if ("SPEC".equals(status)) {
                        name = "*SPEC* " + name;
                        color = 0xAAB7C6;
                    }
                    graphics.m_280056_(font, trim(name, 24), x + 12, ty, color, false);
                    graphics.m_280056_(font, parts[1], x + 215, ty, color, false);
                    graphics.m_280056_(font, parts[2], x + 238, ty, color, false);
                    graphics.m_280056_(font, parts[3], x + 261, ty, color, false);
                    graphics.m_280056_(font, parts[4], x + 289, ty, color, false);
                    graphics.m_280056_(font, parts[5], x + 360, ty, color, false);
                    graphics.m_280056_(font, parts[6], x + 420, ty, color, false);
                    graphics.m_280056_(font, status, x + 465, ty, color, false);
                }
            }
            // Advances even for rows that were not drawn, so a malformed row leaves a blank line.
            ty += 12;
        }
    }

    /**
     * Keeps the result at max characters including the ellipsis; a 26-character name with max 24
     * becomes its first 21 characters plus "...".
     */
    private static String trim(String s, int max) {
        if (s.length() <= max) return s;
        return s.substring(0, Math.max(0, max - 3)) + "...";
    }
}
