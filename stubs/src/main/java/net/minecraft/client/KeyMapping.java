// Stand-in for Minecraft's KeyMapping: a named key with buffered clicks and a held state.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    public static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final int key;
    private int clicks;
    private boolean down;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        // A public list here; Minecraft's ALL is a private map keyed by name.
        ALL.add(this);
    }

    public boolean m_90859_() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public boolean m_90857_() { return down; }

    public int key() { return key; }

    public String name() { return name; }

    public void press() { clicks++; }

    public void setHeld(boolean held) { down = held; }
}
