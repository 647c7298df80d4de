package com.pridefen.videoplayer.client.playback;

import com.pridefen.videoplayer.VideoPlayerMod;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Detects at class-init whether WaterMedia v2 is loadable in this MC instance. The result
 * is cached so repeat calls don't re-run class loading. Used to pick a playback backend.
 */
@Environment(EnvType.CLIENT)
public final class WatermediaProbe {
    private WatermediaProbe() {}

    /** Computed once during class initialisation. */
    private static final boolean CACHED = compute();

    public static boolean isAvailable() {
        return CACHED;
    }

    private static boolean compute() {
        try {
            // A class-present check by name, without initializing it, so no compile-time
            // dependency on WaterMedia is needed.
            Class.forName(
                "me.srrapero720.watermedia.api.WaterMediaAPI",
                false,
                WatermediaProbe.class.getClassLoader()
            );
            VideoPlayerMod.LOG.info("[{}] WaterMedia v2 detected", VideoPlayerMod.MOD_ID);
            return true;
        } catch (ClassNotFoundException e) {
            // An absent class is the normal case, so it is logged nowhere. Other failures, such as
            // linkage errors, are logged and also count as unavailable.
            return false;
        } catch (Throwable t) {
            VideoPlayerMod.LOG.warn("[{}] WaterMedia probe failed: {}", VideoPlayerMod.MOD_ID, t.toString());
            return false;
        }
    }
}
