// Stand-in for Minecraft's Button: a labelled box that runs an action when pressed.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button {
    @FunctionalInterface
    public interface OnPress { void onPress(Button button); }

    public static class Builder {
        private final Component label;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        private Builder(Component label, OnPress onPress) { this.label = label; this.onPress = onPress; }

        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x; this.y = y; this.width = width; this.height = height;
            return this;
        }

        public Button m_253136_() { return new Button(label, onPress, x, y, width, height); }
    }

    private final Component label;
    private final OnPress onPress;
    private final int x, y, width, height;

    private Button(Component label, OnPress onPress, int x, int y, int width, int height) {
        this.label = label; this.onPress = onPress; this.x = x; this.y = y; this.width = width; this.height = height;
    }

    public static Builder m_253074_(Component label, OnPress onPress) { return new Builder(label, onPress); }

    // Host side
    public Component label() { return label; }

    public int x() { return x; }

    public int y() { return y; }

    public int width() { return width; }

    public int height() { return height; }

    public boolean contains(double mx, double my) { return mx >= x && mx < x + width && my >= y && my < y + height; }

    /**
     * Runs the action at once with no click sound; in Minecraft a mouse click on a button also
     * plays the click sound.
     */
    public void press() { onPress.onPress(this); }

    /** A grey box with a dark edge and the label centred in white. */
    public void render(GuiGraphics g, Font font) {
        g.m_280509_(x, y, x + width, y + height, 0xFF202020);
        g.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF6E6E6E);
        String text = label.getString();
        g.m_280056_(font, text, x + (width - font.m_92895_(text)) / 2, y + (height - 8) / 2, 0xFFFFFF, false);
    }
}
