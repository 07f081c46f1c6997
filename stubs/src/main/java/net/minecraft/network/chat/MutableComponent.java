// Stand-in for Minecraft's MutableComponent: a text part with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args == null ? new Object[0] : args;
    }

    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }

    /**
     * Only colours, BOLD and RESET take effect here; Minecraft also applies italic, underline and
     * the other format codes.
     */
    public MutableComponent m_130940_(ChatFormatting format) { style = style.with(format); return this; }

    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.with(f);
        return this;
    }

    public MutableComponent m_130938_(UnaryOperator<Style> edit) { style = edit.apply(style); return this; }

    // Host side
    public Style getStyle() { return style; }

    public List<Component> getSiblings() { return siblings; }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(literal != null ? literal : Language.format(key, args));
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }
}
