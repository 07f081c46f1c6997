// Stand-in for Minecraft's Holder: a registered value with its registry key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    class Reference<T> implements Holder<T> {
        private ResourceKey<T> key;

        public ResourceKey<T> m_205785_() { return key; }

        public void bindKey(ResourceKey<T> key) { this.key = key; }
    }
}
