package com.pridefen.videoplayer.client;

import com.pridefen.videoplayer.VideoPlayerMod;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Client-side tunables.
 *
 * <p>Right now only the anchor render distance is held here. Defaults to 128 blocks.</p>
 */
@Environment(EnvType.CLIENT)
public final class ClientPolicy {
    private ClientPolicy() {}

    /** Maximum anchor render distance in blocks. */
    private static volatile int renderDistanceBlocks = 128;

    public static int renderDistanceBlocks() { return renderDistanceBlocks; }

    public static void setRenderDistanceBlocks(int blocks) {
        // Values outside 16–2048 are clamped rather than rejected, so callers never see an error.
        if (blocks < 16) blocks = 16;           // never under one chunk
        if (blocks > 2048) blocks = 2048;       // upper cap
        renderDistanceBlocks = blocks;
        VideoPlayerMod.LOG.info("[{}] anchor render distance set to {} blocks", VideoPlayerMod.MOD_ID, blocks);
    }
}
