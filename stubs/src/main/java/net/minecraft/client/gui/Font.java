// Stand-in for Minecraft's Font: a Java2D font measured in GUI pixels.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;

public class Font {
    /** Caps are about 7 GUI px tall; GuiGraphics puts the baseline 7 px below the text's top. */
    static final java.awt.Font AWT = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 1).deriveFont(9.5f);
    static final int BASELINE = 7;
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    public Font() {}

    /** Glyphs laid out in GUI px; drawing and measuring both use this, so widths match. */
    GlyphVector glyphs(String text) { return AWT.createGlyphVector(FRC, text); }

    public int m_92895_(String text) {
        if (text == null || text.isEmpty()) return 0;
        return (int) Math.ceil(glyphs(text).getLogicalBounds().getWidth());
    }

    public int lineHeight() { return 9; }
}
