// Stand-in for Forge's CapabilityToken: an anonymous subclass carries the capability's type.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;

public abstract class CapabilityToken<T> {
    protected CapabilityToken() {}

    String typeName() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0].getTypeName();
    }
}
