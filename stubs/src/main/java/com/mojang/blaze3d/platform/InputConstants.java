// Stand-in for blaze3d's InputConstants: raw key state, filled by the host.
package com.mojang.blaze3d.platform;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class InputConstants {
    /** Key codes currently held down (host side). */
    public static final Set<Integer> HELD = ConcurrentHashMap.newKeySet();

    private InputConstants() {}

    public static boolean m_84830_(long window, int key) { return HELD.contains(key); }
}
