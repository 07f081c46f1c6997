// Stand-in for Forge's FMLJavaModLoadingContext: gives the mod its mod event bus while it is constructed.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;
    private final IEventBus modBus;

    public FMLJavaModLoadingContext(IEventBus modBus) { this.modBus = modBus; }

    public static void set(FMLJavaModLoadingContext context) { current = context; }

    public static FMLJavaModLoadingContext get() { return current; }

    public IEventBus getModEventBus() { return modBus; }
}
