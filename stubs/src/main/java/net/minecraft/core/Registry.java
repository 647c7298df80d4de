// Stand-in for Minecraft (stubs/): a registry of values by id; a second value under one id is refused.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import java.util.LinkedHashMap;
import java.util.Map;

public class Registry<T> {
    private final ResourceKey<Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new LinkedHashMap<>();

    public Registry(ResourceKey<Registry<T>> key) { this.key = key; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public static <T> T register(Registry<? super T> registry, Identifier id, T value) {
        registry.add(id, value);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.add(key.location(), value);
        return value;
    }

    /**
     * Only a repeated id is refused here; Minecraft also refuses a value registered twice, and
     * refuses any addition once the registry is frozen.
     */
    private void add(Identifier id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException(key.location() + " holds " + id + " already");
        byId.put(id, value);
        ids.put(value, id);
    }

    public T getValue(Identifier id) { return byId.get(id); }
    public Identifier getKey(T value) { return ids.get(value); }
}
