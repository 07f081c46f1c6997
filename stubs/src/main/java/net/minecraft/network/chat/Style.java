// Stand-in for Minecraft's Style: immutable colour, bold flag, click and hover events.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    static final Style EMPTY = new Style(null, null, null, null);

    private final ChatFormatting color;
    private final Boolean bold;
    private final ClickEvent click;
    private final HoverEvent hover;

    private Style(ChatFormatting color, Boolean bold, ClickEvent click, HoverEvent hover) {
        this.color = color; this.bold = bold; this.click = click; this.hover = hover;
    }

    public Style m_131140_(ChatFormatting c) { return new Style(c, bold, click, hover); }

    public Style m_131136_(Boolean b) { return new Style(color, b, click, hover); }

    public Style m_131142_(ClickEvent e) { return new Style(color, bold, e, hover); }

    public Style m_131144_(HoverEvent e) { return new Style(color, bold, click, e); }

    /** Applies one formatting code: a colour, BOLD, or RESET; the other codes are not kept. */
    Style with(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return EMPTY;
        if (f == ChatFormatting.BOLD) return m_131136_(true);
        return f.m_126665_() != null ? m_131140_(f) : this;
    }

    // Host side
    public ChatFormatting getColor() { return color; }

    public boolean isBold() { return Boolean.TRUE.equals(bold); }

    public ClickEvent getClickEvent() { return click; }
}
