// Stand-in for the Fabric loader (stubs/): a mod's `main` entrypoint.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
