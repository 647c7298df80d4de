// Stand-in for Minecraft (stubs/): the id of a value in a registry (or of a registry itself).
package net.minecraft.resources;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private final Identifier location;

    private ResourceKey(Identifier location) { this.location = location; }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registryKey, Identifier location) {
        // The registry key is ignored here; Minecraft keeps it as part of the key.
        return new ResourceKey<>(location);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier location) {
        return new ResourceKey<>(location);
    }

    public Identifier location() { return location; }
}
