package com.pridefen.videoplayer.client.playback;

import com.pridefen.videoplayer.VideoPlayerMod;
import com.pridefen.videoplayer.block.VideoAnchorBlockEntity;
import com.mojang.blaze3d.platform.NativeImage;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

/**
 * Coordinates one {@link VideoBackend} + one dynamic texture per anchor position. The renderer
 * calls {@link #getOrStart} for the entity's id and the texture is updated each tick.
 *
 * <p>Lifetime: a playback starts when {@code getOrStart} is called for a (pos, url) and ends when
 * the block entity disappears, the URL changes, or playback is disabled. The
 * {@link #currentTexture(net.minecraft.core.BlockPos)} method tells the renderer which Identifier
 * to bind.
 */
@Environment(EnvType.CLIENT)
public final class VideoPlayback {

    /** Side length, in pixels, of the placeholder texture registered before any video frame
     *  has arrived. */
    private static final int PLACEHOLDER_SIZE = 32;

    private VideoPlayback() {}

    /** Per-position playback state. */
    private static final Map<BlockPos, Entry> ENTRIES = new ConcurrentHashMap<>();
    private static final Object LOCK = new Object();
    private static final int MISSING_GRACE_TICKS = 40;

    /**
     * Get or start a playback session for the given block. Returns the Identifier under which
     * the current frame is registered in {@link net.minecraft.client.renderer.texture.TextureManager},
     * or null when the block shouldn't be playing anything.
     */
    public static Identifier getOrStart(VideoAnchorBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        String url = be.getUrl();
        if (url.isEmpty() || !be.isAutoplay()) {
            if (ENTRIES.containsKey(pos)) stop(pos);
            return null;
        }
        Entry existing = ENTRIES.get(pos);
        // Fast path without the lock: the map is concurrent, so a matching entry can be reused
        // directly. Resetting the counter keeps tick() from expiring an entry that is still
        // rendered.
        if (existing != null && existing.url.equals(url)) {
            existing.missingTicks = 0;
            return existing.id;
        }
        // Double-checked under the lock: two callers may both miss the fast path, and only the
        // first may create a backend for this position. The re-read stops a second backend from
        // being started and leaked.
        synchronized (LOCK) {
            Entry e = ENTRIES.get(pos);
            if (e != null && e.url.equals(url)) {
                e.missingTicks = 0;
                return e.id;
            }
            // A different URL at the same position replaces the old playback, closing its backend
            // and texture first.
            if (e != null) stop(pos);
            VideoBackend backend = WatermediaProbe.isAvailable()
                    ? new WatermediaBackend()
                    : new JavaCvBackend();
            // If this URL is cached on disk, play the local file; otherwise stream the encoded URL directly.
            Path cached = VideoCache.lookup(url);
            // The same URL string is both the cache key and the stream source, so only the cached
            // path bypasses encoding.
            String source = cached != null ? cached.toAbsolutePath().toString() : VideoCache.encodeUrl(url);
            if (cached != null) {
                VideoPlayerMod.LOG.info("[{}] play {} at {} -> CACHE {}", VideoPlayerMod.MOD_ID, url, pos.toShortString(), cached.getFileName());
            } else {
                VideoPlayerMod.LOG.info("[{}] play {} at {} -> LIVE STREAM (not cached yet)", VideoPlayerMod.MOD_ID, url, pos.toShortString());
            }
            backend.play(source, be.isLoop());
            // Mute is expressed as zero volume rather than a separate backend state.
            // onConfigChanged applies the same rule.
            backend.setVolume(be.isMuted() ? 0f : be.getVolume());
            Entry created = new Entry(pos, url, backend);
            // Inserted only after play() returned, so readers never see an entry whose backend was
            // not started.
            ENTRIES.put(pos, created);
            return created.id;
        }
    }

    /** @return the texture Identifier currently bound for {@code pos}, or null if not playing. */
    public static Identifier currentTexture(BlockPos pos) {
        Entry e = ENTRIES.get(pos);
        return e == null ? null : e.id;
    }

    public static void stop(BlockPos pos) {
        Entry e = ENTRIES.remove(pos);
        if (e != null) e.close();
    }

    /** Called by the anchor block entity when config changed. */
    public static void onConfigChanged(VideoAnchorBlockEntity be) {
        if (be == null) return;
        Entry e = ENTRIES.get(be.getBlockPos());
        if (e == null) return;
        if (!e.url.equals(be.getUrl())) {
            // URL changed; tear down so next render re-starts.
            stop(be.getBlockPos());
            return;
        }
        e.backend.setVolume(be.isMuted() ? 0f : be.getVolume());
    }

    /**
     * Per-tick upkeep — sessions whose block entity is gone are closed; for the rest, any
     * new decoded frame is uploaded to its DynamicTexture once the backend is ready.
     */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;

        Iterator<Map.Entry<BlockPos, Entry>> it = ENTRIES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, Entry> me = it.next();
            BlockPos pos = me.getKey();
            Entry e = me.getValue();
            boolean stillThere = mc.level != null
                    && mc.level.getBlockEntity(pos) instanceof VideoAnchorBlockEntity;
            if (!stillThere) {
                // Give the BE a grace window before tearing down, so a briefly missing BE
                // does not restart playback.
                if (++e.missingTicks > MISSING_GRACE_TICKS) {
                    e.close();
                    it.remove();
                }
                continue;
            }
            e.missingTicks = 0;
            // Skips uploads until the backend reports ready; the placeholder stays bound
            // meanwhile.
            if (!e.backend.isReady()) continue;
            try {
                e.tryUpload();
            } catch (Throwable t) {
                if (!e.uploadErrorLogged) {
                    VideoPlayerMod.LOG.warn("[{}] texture upload error (decoder kept alive): {}",
                            VideoPlayerMod.MOD_ID, t.toString());
                    e.uploadErrorLogged = true;
                }
            }
        }
    }

    /** Returns the positions currently being played. */
    public static Set<BlockPos> activePositions() {
        // Returns a copy so callers can iterate while entries are added or removed.
        return new HashSet<>(ENTRIES.keySet());
    }

    /** Sets the gain on the backend for a tracked position. */
    public static void setGain(BlockPos pos, float gain) {
        Entry e = ENTRIES.get(pos);
        if (e != null) e.backend.setVolume(gain);
    }

    /** Stop every active session. */
    public static void stopAll() {
        for (Entry e : ENTRIES.values()) {
            e.close();
        }
        ENTRIES.clear();
    }

    private static final class Entry {
        final String url;
        final VideoBackend backend;
        final Identifier id;
        DynamicTexture texture;
        int texW = 0;
        int texH = 0;
        boolean registered = false;
        volatile int missingTicks = 0;
        boolean uploadErrorLogged = false;

        Entry(BlockPos pos, String url, VideoBackend backend) {
            this.url = url;
            this.backend = backend;
            // The texture id is derived from the packed position, so each position has exactly one
            // id and a restart at the same position re-registers the same id.
            this.id = Identifier.fromNamespaceAndPath(VideoPlayerMod.MOD_ID, "dynamic/" + Long.toHexString(pos.asLong()));
            // Allocate a small placeholder so the Identifier is bound to a real registered
            // texture from the start.
            ensureTexture(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, true);
        }

        /**
         * Create or replace the DynamicTexture with the given dimensions.
         *
         * @param fillPlaceholder when true, paint the new image with the placeholder
         *     pattern. Set false on resizes where the pixels are about to be overwritten
         *     by {@code consumeFrame} anyway.
         */
        private void ensureTexture(int w, int h, boolean fillPlaceholder) {
            if (texture != null && w == texW && h == texH) {
                // A texture created while no client instance existed is registered on a later call
                // with the same size.
                if (!registered) {
                    Minecraft mc = Minecraft.getInstance();
                    if (mc != null) {
                        mc.getTextureManager().register(id, texture);
                        registered = true;
                    }
                }
                return;
            }
            if (texture != null) texture.close();
            NativeImage img = new NativeImage(w, h, false);
            if (fillPlaceholder) fillPlaceholder(img, w, h);
            texture = new DynamicTexture(() -> "video_player:" + id, img);
            texW = w; texH = h;
            Minecraft mc = Minecraft.getInstance();
            if (mc != null) {
                mc.getTextureManager().register(id, texture);
                registered = true;
            }
            // Push the pixels to the GPU so the first bind already has valid texels.
            texture.upload();
        }

        /** Procedural placeholder: dark grey fill + 1-px lighter grey border. */
        private static void fillPlaceholder(NativeImage img, int w, int h) {
            // ABGR format.
            int body   = 0xFF202020;
            int border = 0xFF505050;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    boolean isEdge = (x == 0 || y == 0 || x == w - 1 || y == h - 1);
                    img.setPixelABGR(x, y, isEdge ? border : body);
                }
            }
        }

        /** Uploads the backend's latest frame into the texture, if the backend has a ready one. */
        void tryUpload() {
            int w = backend.videoWidth();
            int h = backend.videoHeight();
            // Zero or negative size means no frame is decoded yet; the placeholder is kept.
            if (w <= 0 || h <= 0) return;
            // Keeps the previous texture when the size is unchanged. A size change replaces the
            // texture and frees the old one, so the pixel pointer must be read after this call.
            ensureTexture(w, h, false);
            NativeImage img = texture.getPixels();
            if (img == null) return;
            // Worked size: a 1920x1080 frame is 1920*1080*4 = 8,294,400 bytes. The long cast keeps
            // large frames from overflowing int before the backend is told the buffer bound.
            long maxBytes = (long) w * h * 4L;
            if (backend.consumeFrame(img.getPointer(), maxBytes)) {
                texture.upload();
            }
        }

        void close() {
            // Each release step is isolated so a failure in one still lets the texture id and GPU
            // memory be freed.
            try { backend.close(); } catch (Throwable ignored) {}
            if (registered) {
                Minecraft mc = Minecraft.getInstance();
                if (mc != null) {
                    try { mc.getTextureManager().release(id); } catch (Throwable ignored) {}
                }
                registered = false;
            }
            if (texture != null) {
                try { texture.close(); } catch (Throwable ignored) {}
                texture = null;
            }
        }
    }
}
