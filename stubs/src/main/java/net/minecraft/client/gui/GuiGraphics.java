// Stand-in for Minecraft's GuiGraphics: draws fills, text and item stand-ins with Java2D.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private static final int SKIN = 0xFFC8946E;
    private final Graphics2D g;
    private final int scale;
    private float tr = 1f, tg = 1f, tb = 1f, ta = 1f;

    /** The image is scale times the GUI size; every coordinate below is in GUI px. */
    public GuiGraphics(BufferedImage image, int scale) {
        this.scale = scale;
        this.g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    /** ARGB with the current tint applied. */
    private Color tinted(int argb) {
        int a = argb >>> 24, r = (argb >> 16) & 255, gr = (argb >> 8) & 255, b = argb & 255;
        return new Color(ch(r * tr), ch(gr * tg), ch(b * tb), ch(a * ta));
    }

    private static int ch(float v) { return Math.max(0, Math.min(255, Math.round(v))); }

    private void rect(int x1, int y1, int x2, int y2, Color c) {
        g.setColor(c);
        g.fillRect(Math.min(x1, x2) * scale, Math.min(y1, y2) * scale, Math.abs(x2 - x1) * scale, Math.abs(y2 - y1) * scale);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int argb) { rect(x1, y1, x2, y2, tinted(argb)); }

    public void m_280024_(int x1, int y1, int x2, int y2, int top, int bottom) {
        int left = Math.min(x1, x2) * scale, w = Math.abs(x2 - x1) * scale;
        int y0 = Math.min(y1, y2) * scale, rows = Math.abs(y2 - y1) * scale;
        for (int i = 0; i < rows; i++) {
            float t = rows == 1 ? 0f : i / (float) (rows - 1);
            int c = 0;
            for (int sh = 0; sh < 32; sh += 8) {
                int a = (top >>> sh) & 255, b = (bottom >>> sh) & 255;
                c |= Math.round(a + (b - a) * t) << sh;
            }
            g.setColor(tinted(c));
            g.fillRect(left, y0 + i, w, 1);
        }
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null || text.isEmpty()) return x;
        // Only a zero alpha byte is made opaque here; Minecraft's Font also does so for alpha 1 to
        // 3.
        if ((color >>> 24) == 0) color |= 0xFF000000;
        if (shadow) drawText(font, text, x + 1, y + 1, (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2));
        drawText(font, text, x, y, color);
        return x + font.m_92895_(text);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    private void drawText(Font font, String text, float x, float y, int color) {
        Graphics2D t = (Graphics2D) g.create();
        t.scale(scale, scale);
        t.setColor(tinted(color));
        t.drawGlyphVector(font.glyphs(text), x, y + Font.BASELINE);
        t.dispose();
    }

    /** No textures: a 16x16 square coloured from the item id, with the id's initials on it. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack == null || stack.m_41619_()) return;
        ResourceLocation id = stack.m_41720_().m_204114_().m_205785_().m_135782_();
        int rgb = Color.HSBtoRGB((id.hashCode() & 1023) / 1024f, 0.55f, 0.7f) & 0xFFFFFF;
        m_280509_(x, y, x + 16, y + 16, 0xFF000000 | (rgb >> 1 & 0x7F7F7F));
        m_280509_(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | rgb);
        String[] words = id.m_135815_().replaceAll("^[^a-z0-9]+", "").split("[^a-z0-9]+");
        String label = words.length > 1 ? "" + words[0].charAt(0) + words[1].charAt(0)
                : words[0].substring(0, Math.min(2, words[0].length()));
        label = label.toUpperCase();
        Font font = new Font();
        drawText(font, label, x + (16 - font.m_92895_(label)) / 2f, y + 4, 0xFFFFFFFF);
    }

    public void m_280246_(float r, float gr, float b, float a) { tr = r; tg = gr; tb = b; ta = a; }

    /** No textures: fills the target rectangle with a plain skin colour. */
    public void m_280411_(ResourceLocation tex, int x, int y, int w, int h, float u, float v, int uW, int vH, int texW, int texH) {
        m_280509_(x, y, x + w, y + h, SKIN);
    }
}
