// Stand-in for Fabric Loader's FabricLoader: the game folder and its config folder, as the launcher
// (net.minecraft.client.main.Main) sets them.
package net.fabricmc.loader.api;

import java.nio.file.Path;

import net.minecraft.client.main.Main;

public final class FabricLoader {
    private final Path gameDir;

    public FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
    }

    public static FabricLoader getInstance() {
        return Main.current().loader;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }
}
