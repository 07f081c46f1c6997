// Stand-in for Minecraft's Component: chat text (literal or translatable) with siblings.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }

    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }

    /** Plain text with the siblings' text appended. */
    String getString();
}
