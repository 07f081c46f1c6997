// Stand-in for Forge's RegistryObject: a value filled in when the registry events run.
package net.minecraftforge.registries;

public class RegistryObject<T> {
    T value;

    public T get() {
        if (value == null) throw new IllegalStateException("Registry object not present yet");
        return value;
    }
}
