// Stand-in for Minecraft (stubs/): registry access handed to block entities when they are synced.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
