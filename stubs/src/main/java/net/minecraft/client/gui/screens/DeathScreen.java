// Stand-in for Minecraft's DeathScreen: the screen shown after the local player dies.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    public DeathScreen() { super(Component.m_237113_("You Died!")); }
}
