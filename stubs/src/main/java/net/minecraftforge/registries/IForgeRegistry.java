// Stand-in for Forge's IForgeRegistry: id to value lookup.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    V getValue(ResourceLocation id);

    boolean containsKey(ResourceLocation id);

    void register(ResourceLocation id, V value);
}
