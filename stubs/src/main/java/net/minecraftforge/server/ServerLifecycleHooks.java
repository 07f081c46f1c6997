// Stand-in for Forge's ServerLifecycleHooks: the running server.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    public static MinecraftServer current;

    public static MinecraftServer getCurrentServer() { return current; }
}
