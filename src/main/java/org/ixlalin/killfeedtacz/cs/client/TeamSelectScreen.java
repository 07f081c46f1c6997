/*
 * Shows a centred team-choice panel whose three buttons each send a TeamSelectPacket carrying
 * "ct", "t" or "spec" to the server and then call m_7379_. Each frame the panel redraws its CT and
 * T rosters from ClientCsState.tabRows. rowsFor reads that list as a flat sequence split into
 * sections by "CT", "T" and "SPEC" marker rows. The 360x210 panel geometry is worked out twice,
 * once for button placement and once for drawing, so both copies must change together.
 */
package org.ixlalin.killfeedtacz.cs.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

import org.ixlalin.killfeedtacz.KillFeedConstants;
import org.ixlalin.killfeedtacz.cs.network.CsNetwork;
import org.ixlalin.killfeedtacz.cs.network.packet.TeamSelectPacket;

public class TeamSelectScreen extends Screen {
    private Button ctButton;
    private Button tButton;
    private Button specButton;

    public TeamSelectScreen() {
        super(Component.m_237115_("screen.killfeedtacz.team_select"));
    }

    @Override
    protected void m_7856_() {
        // Centring example: with f_96543_ at 800, x = (800 - 360) / 2 = 220. These numbers must
        // match the ones in m_88315_ or the buttons drift off the drawn panel.
        int panelW = 360;
        int panelH = 210;
        int x = (this.f_96543_ - panelW) / 2;
        int y = (this.f_96544_ - panelH) / 2;

        // CT spans x+18..x+168 and T spans x+192..x+342, both 44 pixels above the panel bottom.
        // Spec is centred on x+180 (x+115..x+245) and ends at y+158, above the side buttons that
        // start at y+166.
        ctButton = Button.m_253074_(Component.m_237115_("screen.killfeedtacz.join_ct"), b -> select("ct"))
                .m_252987_(x + 18, y + panelH - 44, 150, 24)
                .m_253136_();
        tButton = Button.m_253074_(Component.m_237115_("screen.killfeedtacz.join_t"), b -> select("t"))
                .m_252987_(x + panelW - 168, y + panelH - 44, 150, 24)
                .m_253136_();
        specButton = Button.m_253074_(Component.m_237115_("screen.killfeedtacz.spectator"), b -> select("spec"))
                .m_252987_(x + panelW / 2 - 65, y + panelH - 72, 130, 20)
                .m_253136_();

        this.m_142416_(specButton);
        this.m_142416_(ctButton);
        this.m_142416_(tButton);
    }

    /**
     * The side strings sent here are lowercase, unlike the uppercase section markers that rowsFor
     * matches.
     */
    private void select(String side) {
        CsNetwork.CHANNEL.sendToServer(new TeamSelectPacket(side));
        this.m_7379_();
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float pt) {
        this.m_280273_(g);
        int panelW = 360;
        int panelH = 210;
        int x = (this.f_96543_ - panelW) / 2;
        int y = (this.f_96544_ - panelH) / 2;
        g.m_280509_(x, y, x + panelW, y + panelH, 0xD011151C);
        g.m_280509_(x, y, x + panelW, y + 24, 0xD01A2534);
        g.m_280614_(this.f_96547_, Component.m_237115_("screen.killfeedtacz.team_select"), x + 12, y + 8, 0xE7F0FB, false);

        // The header shows the full count, while the loops below list at most 6 names per side, 12
        // apart, so the last one ends above the first limit line.
        List<String> ct = rowsFor("CT");
        List<String> t = rowsFor("T");
        // x+192 puts the T column at the same offset as the T button's left edge.
        g.m_280056_(this.f_96547_, "CT (" + ct.size() + ")", x + 16, y + 34, KillFeedConstants.COLOR_CT, false);
        g.m_280056_(this.f_96547_, "T (" + t.size() + ")", x + 192, y + 34, KillFeedConstants.COLOR_T, false);

        int ctY = y + 48;
        for (int i = 0; i < Math.min(6, ct.size()); i++) {
            g.m_280056_(this.f_96547_, ct.get(i), x + 16, ctY + i * 12, 0xDCE7F5, false);
        }
        int tY = y + 48;
        for (int i = 0; i < Math.min(6, t.size()); i++) {
            g.m_280056_(this.f_96547_, t.get(i), x + 192, tY + i * 12, 0xF5DFD2, false);
        }
        g.m_280056_(this.f_96547_, I18n.m_118938_("screen.killfeedtacz.team_limit_1"), x + 16, y + panelH - 90, 0x9DB0C5, false);
        g.m_280056_(this.f_96547_, I18n.m_118938_("screen.killfeedtacz.team_limit_2"), x + 16, y + panelH - 80, 0x9DB0C5, false);
        super.m_88315_(g, mouseX, mouseY, pt);
    }

    /**
     * A row that is exactly "CT", "T" or "SPEC" switches the current section, and every later row
     * belongs to it until the next marker. Rows before any marker fall under the empty section and
     * are skipped. Only the text before the first '|' is kept, so "abc|3|1" yields "abc". A row
     * made only of separators, such as "|", splits into an empty array and is skipped by the
     * length check.
     */
    private static List<String> rowsFor(String section) {
        List<String> out = new ArrayList<>();
        String current = "";
        for (String row : ClientCsState.tabRows) {
            if ("CT".equals(row) || "T".equals(row) || "SPEC".equals(row)) {
                current = row;
                continue;
            }
            if (!section.equals(current)) {
                continue;
            }
            String[] p = row.split("\\|");
            if (p.length >= 1) {
                out.add(p[0]);
            }
        }
        return out;
    }
}
