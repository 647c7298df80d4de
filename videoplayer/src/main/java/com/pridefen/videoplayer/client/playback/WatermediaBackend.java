package com.pridefen.videoplayer.client.playback;

import com.pridefen.videoplayer.VideoPlayerMod;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Stub backend for WaterMedia. It does not call into the library yet: it never becomes
 * ready and never delivers frames.
 */
@Environment(EnvType.CLIENT)
public class WatermediaBackend implements VideoBackend {

    private volatile boolean ready = false;
    private volatile int width = 0;
    private volatile int height = 0;
    private volatile float gain = 1.0f;

    @SuppressWarnings("unused")
    private Object player; // Handle of the WaterMedia player, once wired up.

    @Override
    public void play(String url, boolean loop) {
        if (!WatermediaProbe.isAvailable()) {
            // Callers check the probe before instantiating, but be defensive.
            VideoPlayerMod.LOG.debug("[{}] WatermediaBackend.play called but probe says unavailable", VideoPlayerMod.MOD_ID);
            return;
        }
    }

    @Override public void pause() {}
    @Override public void resume() {}

    @Override
    public void setVolume(float g) {
        // Gain is clamped to [0,1]. It is only stored here and never applied.
        gain = Math.max(0.0f, Math.min(1.0f, g));
    }

    @Override public boolean isReady() { return ready; }
    @Override public int videoWidth()  { return width; }
    @Override public int videoHeight() { return height; }

    @Override
    public boolean consumeFrame(long dstAddr, long maxBytes) {
        // This always returns false, and ready stays false, so VideoPlayback.tick never uploads
        // from this backend and the placeholder keeps showing.
        return false;
    }

    @Override
    public void close() {
        ready = false;
        player = null;
    }
}
