// Stand-in for Minecraft's GameRules: named rule values (only the death-message rule here).
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> f_46142_ = new Key<>(() -> new BooleanValue(true));
    private final Map<Key<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T m_46170_(Key<T> key) {
        return (T) values.computeIfAbsent(key, k -> k.factory.get());
    }

    public static class Key<T> {
        private final Supplier<T> factory;

        Key(Supplier<T> factory) { this.factory = factory; }
    }

    public static class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) { this.value = value; }

        /**
         * Ignores the server, unlike Minecraft, which runs the rule's change callback with it.
         */
        public void m_46246_(boolean value, MinecraftServer server) { this.value = value; }

        public boolean get() { return value; }
    }
}
