package com.pridefen.videoplayer.client.playback;

import com.pridefen.videoplayer.VideoPlayerMod;
import com.pridefen.videoplayer.block.VideoAnchorBlockEntity;
import com.mojang.blaze3d.platform.NativeImage;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

/**
 * Process-wide registry of currently active video playback sessions, keyed by block
 * position. Each session owns a {@link VideoBackend} and a {@code DynamicTexture} that the
 * backend's decoded frames are uploaded into.
 */
@Environment(EnvType.CLIENT)
public final class VideoPlayback {

    /** Side length, in pixels, of the placeholder texture registered before any video frame
     *  has arrived. */
    private static final int PLACEHOLDER_SIZE = 32;

    private VideoPlayback() {}

    /** Active sessions, one per VideoAnchorBlockEntity that has a URL set + autoplay on. */
    private static final Map<BlockPos, Entry> ENTRIES = new HashMap<>();

    /**
     * Get or start a playback session for the given block. Returns the Identifier under which
     * the current frame is registered in {@link net.minecraft.client.renderer.texture.TextureManager},
     * or null when the block shouldn't be playing anything.
     */
    public static Identifier getOrStart(VideoAnchorBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        Entry e = ENTRIES.get(pos);
        // An empty URL or autoplay turned off tears down any existing session.
        if (be.getUrl().isEmpty() || !be.isAutoplay()) {
            if (e != null) stop(pos);
            return null;
        }
        // Only a URL change restarts playback. Loop, volume and similar changes are handled
        // elsewhere or on the next start.
        if (e != null && e.url.equals(be.getUrl())) {
            return e.id;
        }
        if (e != null) stop(pos);

        // Backend chosen by capability probe.
        VideoBackend backend = WatermediaProbe.isAvailable()
            ? new WatermediaBackend()
            : new JavaCvBackend();
        // If the URL has been cached locally by VideoCache, play the local file path
        // instead of the network URL. Cache miss → original URL.
        java.nio.file.Path cached = VideoCache.lookup(be.getUrl());
        String source = (cached != null) ? cached.toAbsolutePath().toString() : be.getUrl();
        backend.play(source, be.isLoop());
        backend.setVolume(be.isMuted() ? 0f : be.getVolume());

        Entry created = new Entry(be.getUrl(), backend);
        ENTRIES.put(pos, created);
        return created.id;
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

    /**
     * Called when settings on a video block change. Updates the volume in place, or stops
     * the session when the URL changed.
     */
    public static void onConfigChanged(VideoAnchorBlockEntity be) {
        if (be == null) return;
        Entry e = ENTRIES.get(be.getBlockPos());
        if (e == null) return;
        if (!e.url.equals(be.getUrl())) {
            // URL changed — force a fresh start on the next getOrStart.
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
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc == null) return;

        java.util.Iterator<Map.Entry<BlockPos, Entry>> it = ENTRIES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, Entry> me = it.next();
            BlockPos pos = me.getKey();
            Entry e = me.getValue();
            // A missing level, or a different block now at pos, closes the session. The iterator's
            // remove is required because ENTRIES is a plain HashMap.
            if (mc.level == null || !(mc.level.getBlockEntity(pos) instanceof VideoAnchorBlockEntity)) {
                e.close();
                it.remove();
                continue;
            }
            // Only drain when the backend has something we can show.
            if (e.backend.isReady()) {
                try {
                    e.tryUpload();
                } catch (Throwable t) {
                    com.pridefen.videoplayer.VideoPlayerMod.LOG.warn(
                        "[{}] texture upload failed: {}",
                        "video_player", t.toString()
                    );
                    e.close();
                    // A failed upload drops the session, and the next getOrStart for the block
                    // creates a new one.
                    it.remove();
                }
            }
        }
    }

    /** The set of positions currently driving a video session. */
    public static Set<BlockPos> activePositions() {
        return new HashSet<>(ENTRIES.keySet());
    }

    /** Set the volume of the backend of the video anchored at {@code pos} directly. */
    public static void setGain(BlockPos pos, float gain) {
        Entry e = ENTRIES.get(pos);
        if (e != null) e.backend.setVolume(gain);
    }

    /** Stop every active session. */
    public static void stopAll() {
        // close() releases the texture ids in the TextureManager, so clearing the map alone would
        // leak them.
        for (Entry e : ENTRIES.values()) e.close();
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

        Entry(String url, VideoBackend backend) {
            this.url = url;
            this.backend = backend;
            // The identity hash makes the id unique per Entry, so a restarted session at the same
            // pos does not reuse the old texture id. Collisions are possible but unlikely.
            String tag = Integer.toHexString(System.identityHashCode(this));
            this.id = Identifier.fromNamespaceAndPath("video_player", "dynamic/" + tag);
            // Materialise a placeholder texture NOW so the renderer has something to sample
            // before the first decoded frame lands.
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
            // The same size keeps the existing texture, so only a change in resolution reallocates
            // it.
            if (texture != null && w == texW && h == texH) return;
            if (texture != null) texture.close();

            NativeImage img = new NativeImage(w, h, false);
            if (fillPlaceholder) fillPlaceholder(img, w, h);
            texture = new DynamicTexture(() -> "video_player:" + id, img);
            texW = w;
            texH = h;
            Minecraft mc = Minecraft.getInstance();
            if (mc != null) {
                mc.getTextureManager().register(id, texture);
                registered = true;
            }
            // Push the new image to the GPU right away so it is shown before the first
            // tryUpload() call.
            texture.upload();
        }

        /** Paint a dark-grey image with a lighter grey 1-pixel border. */
        private static void fillPlaceholder(NativeImage img, int w, int h) {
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
            if (w <= 0 || h <= 0) return;
            ensureTexture(w, h, false);
            NativeImage img = texture.getPixels();
            // Skip the frame rather than NPE if the texture has no pixels.
            if (img == null) return;
            // RGBA is 4 bytes per pixel, so 1920x1080 gives 8,294,400 bytes. The cast to long
            // avoids int overflow for large frames.
            long maxBytes = (long) w * h * 4L;
            if (backend.consumeFrame(img.getPointer(), maxBytes)) {
                texture.upload();
            }
        }

        void close() {
            try { backend.close(); } catch (Throwable ignored) {}
            // registered guards against releasing an id that was never registered.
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
