// Stand-in for Minecraft's TagParser: reads SNBT text into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.regex.Pattern;

public class TagParser {
    private static final Pattern INT = Pattern.compile("[-+]?(0|[1-9][0-9]*)");
    private static final Pattern DEC = Pattern.compile("[-+]?([0-9]+\\.?|[0-9]*\\.[0-9]+)([eE][-+]?[0-9]+)?");
    private final String s;
    private int pos;

    private TagParser(String s) { this.s = s; }

    /** Parses a whole SNBT compound such as {a:1,b:"x",c:[1,2]}. */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        if (text == null) throw new CommandSyntaxException("Expected compound tag, got nothing");
        TagParser p = new TagParser(text);
        CompoundTag tag = p.compound();
        p.skip();
        if (p.pos < text.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    static boolean isBareWord(String k) {
        if (k.isEmpty()) return false;
        for (char c : k.toCharArray()) if (!bare(c)) return false;
        return true;
    }

    private static boolean bare(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || "_-.+".indexOf(c) >= 0;
    }

    private CommandSyntaxException error(String msg) {
        return new CommandSyntaxException(msg + " at position " + pos + ": " + s.substring(0, Math.min(pos, s.length())) + "<--[HERE]");
    }

    private void skip() { while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++; }

    private char peek() { return pos < s.length() ? s.charAt(pos) : '\0'; }

    private void expect(char c) throws CommandSyntaxException {
        skip();
        if (peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private Tag value() throws CommandSyntaxException {
        skip();
        char c = peek();
        if (c == '{') return compound();
        if (c == '[') return list();
        if (c == '"' || c == '\'') return new StringTag(quoted());
        return scalar(word("value"));
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skip();
        if (peek() == '}') { pos++; return tag; }
        while (true) {
            skip();
            String key = peek() == '"' || peek() == '\'' ? quoted() : word("key");
            expect(':');
            tag.m_128365_(key, value());
            skip();
            if (peek() == '}') { pos++; return tag; }
            expect(',');
        }
    }

    private ListTag list() throws CommandSyntaxException {
        expect('[');
        ListTag list = new ListTag();
        skip();
        // typed array prefix [B; / [I; / [L; is read as a plain list
        if (pos + 1 < s.length() && "BIL".indexOf(peek()) >= 0 && s.charAt(pos + 1) == ';') pos += 2;
        skip();
        if (peek() == ']') { pos++; return list; }
        while (true) {
            // Elements of mixed types are all accepted here; Minecraft rejects a list whose
            // elements differ in type.
            list.add(value());
            skip();
            if (peek() == ']') { pos++; return list; }
            expect(',');
        }
    }

    private String quoted() throws CommandSyntaxException {
        char q = s.charAt(pos++);
        StringBuilder b = new StringBuilder();
        while (pos < s.length()) {
            char c = s.charAt(pos++);
            if (c == q) return b.toString();
            if (c == '\\') {
                if (pos >= s.length()) break;
                char e = s.charAt(pos++);
                if (e != q && e != '\\') { pos--; throw error("Invalid escape '\\" + e + "'"); }
                c = e;
            }
            b.append(c);
        }
        throw error("Unclosed quoted string");
    }

    private String word(String what) throws CommandSyntaxException {
        int start = pos;
        while (pos < s.length() && bare(s.charAt(pos))) pos++;
        if (pos == start) throw error("Expected " + what);
        return s.substring(start, pos);
    }

    private static Tag scalar(String w) {
        if (w.equalsIgnoreCase("true")) return new ByteTag((byte) 1);
        if (w.equalsIgnoreCase("false")) return new ByteTag((byte) 0);
        try {
            if (INT.matcher(w).matches()) return new IntTag(Integer.parseInt(w));
            // Without a suffix, digits with no dot or with only an exponent still become a double
            // here, so 007 gives 7.0 and 1e5 gives 100000.0; Minecraft needs a dot for an
            // unsuffixed double and keeps both as strings.
            if (DEC.matcher(w).matches()) return new DoubleTag(Double.parseDouble(w));
            String body = w.substring(0, w.length() - 1);
            switch (Character.toLowerCase(w.charAt(w.length() - 1))) {
                case 'b': if (INT.matcher(body).matches()) return new ByteTag(Byte.parseByte(body)); break;
                case 's': if (INT.matcher(body).matches()) return new ShortTag(Short.parseShort(body)); break;
                case 'l': if (INT.matcher(body).matches()) return new LongTag(Long.parseLong(body)); break;
                case 'f': if (DEC.matcher(body).matches()) return new FloatTag(Float.parseFloat(body)); break;
                case 'd': if (DEC.matcher(body).matches()) return new DoubleTag(Double.parseDouble(body)); break;
                default: break;
            }
        } catch (NumberFormatException ignored) {
            // out of range: kept as text
        }
        return new StringTag(w);
    }
}
