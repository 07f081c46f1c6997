// Stand-in for Forge's ICapabilitySerializable: a provider saved to and read from a tag.
package net.minecraftforge.common.capabilities;

import net.minecraft.nbt.Tag;

public interface ICapabilitySerializable<T extends Tag> extends ICapabilityProvider {
    T serializeNBT();

    void deserializeNBT(T nbt);
}
