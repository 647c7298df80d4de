// Stand-in for Minecraft (stubs/): the player's settings; every sound category at 1.0 unless set.
package net.minecraft.client;

import net.minecraft.sounds.SoundSource;

import java.util.EnumMap;
import java.util.Map;

public class Options {
    private final Map<SoundSource, Float> volumes = new EnumMap<>(SoundSource.class);

    public float getSoundSourceVolume(SoundSource source) { return volumes.getOrDefault(source, 1.0f); }

    public void setSoundSourceVolume(SoundSource source, float volume) { volumes.put(source, volume); }
}
