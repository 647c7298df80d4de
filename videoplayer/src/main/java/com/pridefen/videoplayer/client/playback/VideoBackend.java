package com.pridefen.videoplayer.client.playback;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Pluggable decode/playback backend.
 *
 * <p>The backend API is intentionally small — a backend only needs to:
 * <ul>
 *   <li>kick off decode + playback ({@link #play}),
 *   <li>handle pause/resume/volume transitions, and
 *   <li>deposit the latest RGBA frame into a caller-provided buffer.
 * </ul>
 *
 * <p>No GL texture-id leaks into the interface — {@link #consumeFrame} writes
 * directly to a native RGBA pointer.
 */
@Environment(EnvType.CLIENT)
public interface VideoBackend {
    /**
     * Start/restart playback of {@code url} at the current gain.
     */
    void play(String url, boolean loop);

    /**
     * Pauses decode and output without releasing the source; resume() continues from the same
     * point.
     */
    void pause();

    void resume();

    /**
     * Set output gain in [0.0, 1.0].
     */
    void setVolume(float gain);

    /** {@code true} once the decoder has established source dimensions. */
    boolean isReady();

    int videoWidth();

    int videoHeight();

    /**
     * Copy the backend's next RGBA frame (if any) into the provided
     * native buffer of {@code maxBytes} bytes, normally
     * {@code videoWidth * videoHeight * 4}. Returns {@code true} if a
     * frame was deposited, {@code false} otherwise.
     */
    boolean consumeFrame(long dstAddr, long maxBytes);

    /** Stop playback and release decoder resources. Idempotent. */
    void close();
}
