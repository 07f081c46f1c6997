// Stand-in for brigadier's StringReader: a cursor over the command input.
package com.mojang.brigadier;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }
    public String getRemaining() { return string.substring(cursor); }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) cursor++;
        return string.substring(start, cursor);
    }

    /** The text up to the next space (or the end), without moving the cursor. */
    public String peekWord() {
        int end = string.indexOf(' ', cursor);
        return string.substring(cursor, end < 0 ? string.length() : end);
    }
}
