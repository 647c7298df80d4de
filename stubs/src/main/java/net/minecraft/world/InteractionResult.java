// Stand-in for Minecraft (stubs/): the outcome of using or attacking.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, PASS
}
