// Stand-in for Forge's CapabilityManager: one Capability per type name.
package net.minecraftforge.common.capabilities;

import java.util.HashMap;
import java.util.Map;

public class CapabilityManager {
    private static final Map<String, Capability<?>> CAPS = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> Capability<T> get(CapabilityToken<T> token) {
        return (Capability<T>) get(token.typeName());
    }

    static Capability<?> get(String name) {
        return CAPS.computeIfAbsent(name, Capability::new);
    }
}
