// Stand-in for brigadier's IntegerArgumentType: an int argument with bounds checked while parsing.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min, max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer() { return integer(Integer.MIN_VALUE); }
    public static IntegerArgumentType integer(int min) { return integer(min, Integer.MAX_VALUE); }
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only an optional minus sign and digits are read, where brigadier's reader also takes
        // dots. So 1.5 fails here as trailing data after 1, not as an invalid integer.
        if (reader.canRead() && reader.peek() == '-') reader.skip();
        while (reader.canRead() && reader.peek() >= '0' && reader.peek() <= '9') reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        int value;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw new CommandSyntaxException(text.isEmpty() || text.equals("-") ? "Expected integer" : "Invalid integer '" + text + "'");
        }
        if (value < min) throw new CommandSyntaxException("Integer must not be less than " + min + ", found " + value);
        if (value > max) throw new CommandSyntaxException("Integer must not be more than " + max + ", found " + value);
        return value;
    }
}
