// Stand-in for Minecraft's Options: the vanilla key for the player list (Tab).
package net.minecraft.client;

public class Options {
    public final KeyMapping f_92099_ = new KeyMapping("key.playerlist", 258, "key.categories.multiplayer");
}
