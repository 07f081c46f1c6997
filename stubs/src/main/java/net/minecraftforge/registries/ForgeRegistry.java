// Stand-in for Forge's registry: a map from ids to values; unknown ids give the default (air).
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final ResourceLocation defaultId = new ResourceLocation("minecraft", "air");

    @Override public V getValue(ResourceLocation id) {
        V v = values.get(id);
        return v != null ? v : values.get(defaultId);
    }

    @Override public boolean containsKey(ResourceLocation id) { return values.containsKey(id); }

    @Override public void register(ResourceLocation id, V value) {
        // A second value for one id replaces the first; Forge's registry refuses the duplicate.
        values.put(id, value);
        if (value instanceof Item item) item.m_204114_().bindKey(new ResourceKey<>(id));
        if (value instanceof Block block) block.id = id;
    }
}
