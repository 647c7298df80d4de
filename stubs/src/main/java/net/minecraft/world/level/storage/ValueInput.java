// Stand-in for Minecraft (stubs/): where a block entity reads its saved values (default when missing or of another type).
package net.minecraft.world.level.storage;

public interface ValueInput {
    String getStringOr(String key, String dflt);
    int getIntOr(String key, int dflt);
    float getFloatOr(String key, float dflt);
    boolean getBooleanOr(String key, boolean dflt);
}
