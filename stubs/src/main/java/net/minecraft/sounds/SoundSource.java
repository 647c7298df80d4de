// Stand-in for Minecraft (stubs/): the sound categories whose volumes the player sets.
package net.minecraft.sounds;

public enum SoundSource {
    /**
     * Only two of Minecraft's sound categories are present.
     */
    MASTER, PLAYERS
}
