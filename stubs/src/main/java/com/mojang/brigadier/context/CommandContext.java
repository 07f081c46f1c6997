// Stand-in for brigadier's CommandContext: the source and the parsed arguments by name.
package com.mojang.brigadier.context;

import java.util.HashMap;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments = new HashMap<>();

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() { return source; }

    public void putArgument(String name, Object value) { arguments.put(name, value); }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // A wrong type gives ClassCastException here, where brigadier throws
        // IllegalArgumentException naming both types.
        return type.cast(value);
    }
}
