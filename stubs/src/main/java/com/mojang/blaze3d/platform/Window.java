// Stand-in for Minecraft's Window: the game window's native handle.
package com.mojang.blaze3d.platform;

public class Window {
    public long m_85439_() { return 1L; }
}
