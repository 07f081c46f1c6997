// Stand-in for Minecraft's Screen: a titled GUI page holding buttons.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    private final Component title;
    private final List<Button> widgets = new ArrayList<>();
    public int f_96543_;
    public int f_96544_;
    public Font f_96547_;

    protected Screen(Component title) { this.title = title; }

    protected void m_7856_() {}

    public boolean m_7043_() { return true; }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Font font = f_96547_ != null ? f_96547_ : new Font();
        for (Button b : widgets) b.render(g, font);
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0) return false;
        for (Button b : List.copyOf(widgets)) {
            if (b.contains(mouseX, mouseY)) { b.press(); return true; }
        }
        return false;
    }

    public boolean m_6348_(double mouseX, double mouseY, int button) { return false; }

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode != 256) return false;
        m_7379_();
        return true;
    }

    /**
     * A flat dark fill; Minecraft draws a gradient over the world.
     */
    protected void m_280273_(GuiGraphics g) { g.m_280509_(0, 0, f_96543_, f_96544_, 0xA0101010); }

    protected <T> T m_142416_(T widget) {
        // Widgets other than Button are dropped here, so they never render or get clicks;
        // Minecraft adds any widget.
        if (widget instanceof Button b) widgets.add(b);
        return widget;
    }

    public void m_7379_() { Minecraft.m_91087_().m_91152_(null); }

    // Host side
    public void init(Font font, int width, int height) {
        f_96547_ = font; f_96543_ = width; f_96544_ = height;
        widgets.clear();
        m_7856_();
    }

    public Component getTitle() { return title; }

    public List<Button> widgets() { return widgets; }
}
