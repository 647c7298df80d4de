// Stand-in for the Fabric loader (stubs/): a mod's `client` entrypoint.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
