// Stand-in for Forge's AttachCapabilitiesEvent: collects capability providers for a new object.
package net.minecraftforge.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.eventbus.api.Event;

public class AttachCapabilitiesEvent<T> extends Event {
    private final Class<T> type;
    private final T object;
    private final Map<ResourceLocation, ICapabilityProvider> providers = new LinkedHashMap<>();

    public AttachCapabilitiesEvent(Class<T> type, T object) {
        this.type = type;
        this.object = object;
    }

    public Class<T> getGenericType() { return type; }

    public T getObject() { return object; }

    /**
     * A repeated key replaces the earlier provider here, unlike Forge, which throws on a duplicate
     * key.
     */
    public void addCapability(ResourceLocation key, ICapabilityProvider provider) { providers.put(key, provider); }

    public Map<ResourceLocation, ICapabilityProvider> getCapabilities() { return providers; }
}
