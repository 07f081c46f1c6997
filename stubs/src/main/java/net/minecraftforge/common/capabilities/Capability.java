// Stand-in for Forge's Capability: a named handle for one kind of attached data.
package net.minecraftforge.common.capabilities;

public class Capability<T> {
    final String name;
    boolean registered;

    Capability(String name) { this.name = name; }

    public String getName() { return name; }
}
