// Stand-in for Forge's FMLPaths: the game's folders (the game dir is the working directory or -Dstandin.gamedir).
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public static Path gameDir = Path.of(System.getProperty("standin.gamedir", ".")).toAbsolutePath();

    public Path get() { return gameDir.resolve("config"); }
}
