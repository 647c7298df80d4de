// Stand-in for the Fabric loader (stubs/): where the game keeps its config.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static volatile FabricLoader instance;

    private final Path gameDir;

    public FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
        instance = this;
    }

    /**
     * Null before construction, while Fabric's is never null.
     */
    public static FabricLoader getInstance() { return instance; }

    public Path getConfigDir() { return gameDir.resolve("config"); }
}
