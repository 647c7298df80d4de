package com.pridefen.videoplayer.client.playback;

import com.pridefen.videoplayer.VideoPlayerMod;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Background downloader that warms the {@code .minecraft/video_player_cache/} folder so that
 * a video block pointing at the same URL can play from a local file instead of streaming
 * over the network.
 *
 * <p><b>URL-keyed file naming.</b> Each cached file is named {@code sha256(url) + ext}. The
 * extension is taken from the URL path (so .mp4 stays .mp4).</p>
 *
 * <p><b>No persistent index.</b> There's no manifest file. At process start the
 * {@link #READY} map is empty, so {@link #lookup} returns {@code null} for every URL until
 * it is preloaded in this session; a preload of a URL whose file is already on disk
 * re-indexes it without downloading again.</p>
 */
@Environment(EnvType.CLIENT)
public final class VideoCache {

    private VideoCache() {}

    /** URL → finished cache file. In-session only; populated by {@link #download} on success. */
    private static final Map<String, Path> READY = new ConcurrentHashMap<>();

    /** URLs that are currently being downloaded — guards against double download. */
    private static final Set<String> IN_FLIGHT = ConcurrentHashMap.newKeySet();

    /**
     * Monotonic generation counter bumped by {@link #clearAll()}. Each in-flight
     * {@link #download} captures the value at submit time; before publishing the result
     * back to {@link #READY} it re-checks that the value hasn't advanced. If it has, a
     * clearAll ran in between and the result is stale — drop it instead of resurrecting
     * cache state the user just deleted.
     */
    private static final AtomicLong CACHE_EPOCH = new AtomicLong(0L);

    /** Single-threaded daemon executor for downloads; downloads run one at a time. */
    private static final ExecutorService DOWNLOAD_POOL = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, VideoPlayerMod.MOD_ID + "-preload");
        t.setDaemon(true);
        return t;
    });

    /**
     * <b>Per-video</b> hard ceiling — any single download that grows past this is aborted
     * mid-stream (the temp file is deleted). Defaults to 2 GiB.
     *
     * <p>This is the second guard in a pair — see {@link #MAX_CACHE_BYTES} for the global
     * cap across all cached videos.</p>
     */
    private static volatile long MAX_BYTES = 2L * 1024L * 1024L * 1024L; // 2 GiB (per-video)

    /** Sets the per-video cap, clamped into [16 MiB, 16 GiB]. */
    public static void setMaxBytes(long bytes) {
        // Clamp at the lower end so a tiny value doesn't produce a cache too small to be useful.
        if (bytes < 16L * 1024L * 1024L) bytes = 16L * 1024L * 1024L;
        // Upper bound: 16 GiB.
        if (bytes > 16L * 1024L * 1024L * 1024L) bytes = 16L * 1024L * 1024L * 1024L;
        MAX_BYTES = bytes;
        VideoPlayerMod.LOG.info("[{}] per-video preload cap set to {} MB", VideoPlayerMod.MOD_ID, bytes / (1024 * 1024));
    }

    /**
     * <b>Total-cache</b> hard ceiling — sum of all files in the cache directory. Default
     * 750 MiB. Before downloading a new URL we check {@link #cacheDirSize}; if the existing
     * files already reach this cap we abort the download (red chat msg). There is no
     * automatic eviction; the user frees space by purging entries or clearing the cache.
     */
    private static volatile long MAX_CACHE_BYTES = 750L * 1024L * 1024L; // 750 MiB (total)

    /**
     * Clamped into [16 MiB, 64 GiB]. The new cap applies to downloads already running, because the
     * stream loop reads MAX_CACHE_BYTES again on every chunk.
     */
    public static void setMaxCacheBytes(long bytes) {
        // Clamp into [16 MiB, 64 GiB].
        if (bytes < 16L * 1024L * 1024L)                 bytes = 16L * 1024L * 1024L;
        if (bytes > 64L * 1024L * 1024L * 1024L)         bytes = 64L * 1024L * 1024L * 1024L;
        MAX_CACHE_BYTES = bytes;
        VideoPlayerMod.LOG.info("[{}] total-cache cap set to {} MB", VideoPlayerMod.MOD_ID, bytes / (1024 * 1024));
    }

    /**
     * Remove a single URL from the in-memory index AND delete its underlying file from
     * disk. The next preload will trigger a fresh download.
     */
    public static void purge(String url) {
        if (url == null || url.isEmpty()) return;
        // Removing from READY first means a concurrent lookup stops returning this path before the
        // file is deleted.
        Path p = READY.remove(url);
        // Even when the URL isn't in READY (e.g. after a restart), derive the on-disk
        // name from the URL hash and delete that file.
        if (p == null) {
            try {
                Path dir = cacheDir();
                if (dir != null) {
                    // This must build the name the same way download does (sha256 plus
                    // extensionFromUrl). If either helper changes, purge will miss files written
                    // under the old scheme.
                    Path guess = dir.resolve(sha256(url) + extensionFromUrl(url));
                    if (Files.exists(guess)) p = guess;
                }
            } catch (Throwable ignored) {}
        }
        if (p != null) {
            try {
                boolean gone = Files.deleteIfExists(p);
                VideoPlayerMod.LOG.info("[{}] purge: {} -> deleted={} ({})", VideoPlayerMod.MOD_ID, url, gone, p.getFileName());
                if (gone) notifyChat("[videocache] 캐시 삭제: " + url, ChatFormatting.YELLOW);
            } catch (Throwable t) {
                VideoPlayerMod.LOG.warn("[{}] purge failed for {}: {}", VideoPlayerMod.MOD_ID, url, t.toString());
            }
        }
    }

    /**
     * Wipe the entire cache directory: every regular file in it, regardless of whether it's
     * still in {@link #READY}. Deletion runs synchronously on the calling thread.
     */
    public static void clearAll() {
        // Invalidate any in-flight download BEFORE we touch disk, so a download that is
        // about to move or publish its file sees the mismatch and bails out instead of
        // resurrecting a file right after the wipe.
        CACHE_EPOCH.incrementAndGet();
        // Clear the index first so any concurrent lookup immediately sees "no cache".
        READY.clear();
        // IN_FLIGHT is cleared as well, so a running download no longer blocks a new preload of
        // the same URL. The old task still removes its URL in its finally block, and the epoch
        // bump makes it discard its result.
        IN_FLIGHT.clear();
        int deleted = 0;
        int failed = 0;
        try {
            Path dir = cacheDir();
            if (dir != null && Files.isDirectory(dir)) {
                try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
                    for (Path p : stream) {
                        try {
                            // Only regular files are counted. Subdirectories are left alone, and
                            // leftover .part files are deleted like any other file.
                            if (Files.isRegularFile(p) && Files.deleteIfExists(p)) {
                                deleted++;
                            }
                        } catch (Throwable t) {
                            failed++;
                            VideoPlayerMod.LOG.warn("[{}] clearAll: could not delete {}: {}", VideoPlayerMod.MOD_ID, p.getFileName(), t.toString());
                        }
                    }
                }
            }
        } catch (Throwable t) {
            VideoPlayerMod.LOG.warn("[{}] clearAll failed: {}", VideoPlayerMod.MOD_ID, t.toString());
        }
        VideoPlayerMod.LOG.info("[{}] clearAll: deleted={} failed={}", VideoPlayerMod.MOD_ID, deleted, failed);
        notifyChat("[videocache] 전체 캐시 삭제: " + deleted + "개 파일", ChatFormatting.YELLOW);
    }

    /**
     * Kick off a background download. Returns immediately. No-op if the URL is already cached
     * (in-session) or already downloading.
     */
    public static void preload(String url) {
        if (url == null || url.isEmpty()) return;
        // Reject non-http(s) URLs — we shouldn't try to cache file:// or weird schemes.
        if (!url.startsWith("http://") && !url.startsWith("https://")) return;
        // Already cached (in-session) → nothing to do.
        if (lookup(url) != null) {
            VideoPlayerMod.LOG.info("[{}] preload: already cached {}", VideoPlayerMod.MOD_ID, url);
            notifyChat("[videopreload] 이미 캐시됨: " + url, ChatFormatting.GRAY);
            return;
        }
        // Already downloading → avoid double fetch.
        if (!IN_FLIGHT.add(url)) {
            VideoPlayerMod.LOG.info("[{}] preload: already downloading {}", VideoPlayerMod.MOD_ID, url);
            notifyChat("[videopreload] 이미 다운로드 중: " + url, ChatFormatting.GRAY);
            return;
        }
        notifyChat("[videopreload] 다운로드 대기열 추가: " + url, ChatFormatting.YELLOW);
        // Snapshot the epoch BEFORE submit so a clearAll that runs while this task is
        // still queued (or running) will bump CACHE_EPOCH and we can detect the cancellation.
        final long startEpoch = CACHE_EPOCH.get();
        DOWNLOAD_POOL.submit(() -> download(url, startEpoch));
    }

    /**
     * Returns the local cached file path for {@code url} if it is indexed in this session
     * and the file still exists. Otherwise returns {@code null}, in which case callers
     * should fall back to the original URL.
     */
    public static Path lookup(String url) {
        if (url == null) return null;
        Path p = READY.get(url);
        // An entry whose file was deleted outside purge/clearAll reads as a miss, but it stays in
        // READY. That makes preload skip nothing for it, and it is downloaded again.
        return (p != null && Files.exists(p)) ? p : null;
    }

    /**
     * Reset the in-session cache index. In-flight downloads are NOT cancelled — they
     * finish into their target file and then go into the freshly-cleared READY map.
     */
    public static void clearIndex() {
        // The epoch is not bumped here, so running downloads still publish into READY afterwards.
        READY.clear();
        IN_FLIGHT.clear();
    }

    /**
     * The URL as a stream source: each byte of its UTF-8 form that is a space, a control
     * character or non-ASCII is written as {@code %XX}, everything else is kept, so an
     * already encoded URL comes back unchanged.
     */
    public static String encodeUrl(String url) {
        StringBuilder sb = new StringBuilder(url.length());
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xFF;
            if (c <= 0x20 || c >= 0x7F) sb.append(String.format("%%%02X", c));
            else sb.append((char) c);
        }
        return sb.toString();
    }

    /** Snapshot of currently-known cache URLs. */
    public static Set<String> readyUrls() {
        return new HashSet<>(READY.keySet());
    }

    // ─── internals ──────────────────────────────────────────────────────────

    /**
     * Publishes a downloaded file to {@link #READY} unless a clearAll() ran since this task
     * started. Returns {@code true} only when the URL was published as a cache hit.
     */
    private static boolean publishIfNotCancelled(String url, Path path, long startEpoch) {
        if (CACHE_EPOCH.get() != startEpoch) return false;
        READY.put(url, path);
        // Second epoch check — closes the race where clearAll ran between our first check
        // and this put; undo the put and delete the file.
        if (CACHE_EPOCH.get() != startEpoch) {
            // The two-argument remove only undoes our own mapping. A newer publish for the same
            // URL with a different path is left alone.
            READY.remove(url, path);
            try { Files.deleteIfExists(path); } catch (Throwable ignored) {}
            return false;
        }
        return true;
    }

    private static void download(String url, long startEpoch) {
        Path cacheDir = cacheDir();
        Path partPath = null;
        try {
            if (cacheDir == null) {
                VideoPlayerMod.LOG.warn("[{}] preload: no game dir, skipping {}", VideoPlayerMod.MOD_ID, url);
                return;
            }
            // If clearAll already ran before we even started, bail before any IO so the
            // wiped directory isn't recreated.
            if (CACHE_EPOCH.get() != startEpoch) {
                VideoPlayerMod.LOG.info("[{}] preload: cancelled before start (clearAll ran) — {}", VideoPlayerMod.MOD_ID, url);
                return;
            }
            Files.createDirectories(cacheDir);

            String hash = sha256(url);
            String ext = extensionFromUrl(url);
            Path finalPath = cacheDir.resolve(hash + ext);
            partPath = cacheDir.resolve(hash + ext + ".part"); // temp file while in flight

            // If a previous session left the file on disk under the same hash, accept it as
            // ready without downloading again.
            if (Files.exists(finalPath) && Files.size(finalPath) > 0) {
                if (!publishIfNotCancelled(url, finalPath, startEpoch)) {
                    VideoPlayerMod.LOG.info("[{}] preload: reindex cancelled (clearAll ran) — {}", VideoPlayerMod.MOD_ID, url);
                    return;
                }
                VideoPlayerMod.LOG.info("[{}] preload: indexed existing cache {} -> {}", VideoPlayerMod.MOD_ID, url, finalPath.getFileName());
                notifyChat("[videopreload] 기존 캐시 사용: " + url, ChatFormatting.GREEN);
                return;
            }

            // Total-cache cap (vs the per-video MAX_BYTES applied during stream below).
            // Check the current dir size BEFORE opening the connection so we skip early
            // when the cache is already full.
            long existingCacheBytes = cacheDirSize(cacheDir, partPath);
            // The check uses >=, so a cache exactly at the cap already refuses new downloads. For
            // example, a used total of 750 MiB against a 750 MiB cap aborts.
            if (existingCacheBytes >= MAX_CACHE_BYTES) {
                long capMb = MAX_CACHE_BYTES / (1024 * 1024);
                long usedMb = existingCacheBytes / (1024 * 1024);
                VideoPlayerMod.LOG.warn("[{}] preload: total-cache cap reached ({}/{} MB); aborting {}",
                    VideoPlayerMod.MOD_ID, usedMb, capMb, url);
                notifyChat("[videopreload] 실패 (전체 캐시 " + capMb + "MB 초과 / 현재 " + usedMb + "MB): " + url, ChatFormatting.RED);
                return;
            }

            URLConnection raw = openConnection(URI.create(url));
            // For HTTP(S), follow redirects and reject error status codes before reading.
            if (raw instanceof HttpURLConnection http) {
                http.setInstanceFollowRedirects(true);
                // getResponseCode performs the request, and redirects within one protocol have
                // already been followed.
                int code = http.getResponseCode();
                String location = http.getHeaderField("Location");
                // A redirect to the other protocol (http -> https) is not followed by the
                // connection itself, so it is followed here once.
                if (code >= 300 && code < 400 && location != null) {
                    http.disconnect();
                    raw = openConnection(URI.create(url).resolve(location));
                    http = (HttpURLConnection) raw;
                    code = http.getResponseCode();
                }
                // Any status that is not a success, a redirect left unfollowed included, aborts.
                if (code >= 300) {
                    http.disconnect();
                    VideoPlayerMod.LOG.warn("[{}] preload: HTTP {} for {}", VideoPlayerMod.MOD_ID, code, url);
                    notifyChat("[videopreload] 실패 (HTTP " + code + "): " + url, ChatFormatting.RED);
                    return;
                }
            }

            long total = 0L;
            boolean cancelled = false;
            try (InputStream in = raw.getInputStream();
                 OutputStream out = Files.newOutputStream(partPath)) {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) >= 0) {
                    // Bail out if a clearAll() ran while we were downloading; the .part is
                    // removed below once the streams are closed.
                    if (CACHE_EPOCH.get() != startEpoch) {
                        cancelled = true;
                        break;
                    }
                    // Each check happens before its chunk is written, so the .part file never
                    // exceeds either cap. The overflow amount is at most one 64 KiB buffer.
                    total += n;
                    if (total > MAX_BYTES) {
                        long capMb = MAX_BYTES / (1024 * 1024);
                        VideoPlayerMod.LOG.warn("[{}] preload: {} exceeded per-video {} MB cap; aborting", VideoPlayerMod.MOD_ID, url, capMb);
                        cancelled = true;
                        notifyChat("[videopreload] 실패 (단일 영상 " + capMb + "MB 초과): " + url, ChatFormatting.RED);
                        break;
                    }
                    // Total-cache guard mid-stream: break out when this download would push
                    // the cache past MAX_CACHE_BYTES.
                    if (existingCacheBytes + total > MAX_CACHE_BYTES) {
                        long capMb = MAX_CACHE_BYTES / (1024 * 1024);
                        long usedMb = (existingCacheBytes + total) / (1024 * 1024);
                        VideoPlayerMod.LOG.warn("[{}] preload: total-cache cap exceeded ({}>{} MB); aborting {}",
                            VideoPlayerMod.MOD_ID, usedMb, capMb, url);
                        cancelled = true;
                        notifyChat("[videopreload] 실패 (전체 캐시 " + capMb + "MB 초과): " + url, ChatFormatting.RED);
                        break;
                    }
                    out.write(buf, 0, n);
                }
            }

            if (cancelled) {
                // Best-effort removal of the half-written file.
                try { Files.deleteIfExists(partPath); } catch (Throwable ignored) {}
                return;
            }

            // Final epoch check before the rename — if clearAll ran right as we got here
            // we'd otherwise create a final file inside a deliberately emptied dir.
            if (CACHE_EPOCH.get() != startEpoch) {
                VideoPlayerMod.LOG.info("[{}] preload: cancelled before move (clearAll ran) — {}", VideoPlayerMod.MOD_ID, url);
                try { Files.deleteIfExists(partPath); } catch (Throwable ignored) {}
                return;
            }

            // The move is atomic, so lookup never sees a half-written final file. If ATOMIC_MOVE
            // is unsupported, the move throws and the catch below deletes the .part file.
            Files.move(partPath, finalPath, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            if (!publishIfNotCancelled(url, finalPath, startEpoch)) {
                VideoPlayerMod.LOG.info("[{}] preload: cancelled at publish (clearAll ran) — {}", VideoPlayerMod.MOD_ID, url);
                return;
            }
            VideoPlayerMod.LOG.info("[{}] preload: cached {} ({} bytes) -> {}", VideoPlayerMod.MOD_ID, url, total, finalPath.getFileName());
            // The reported size is rounded down to whole MB with a minimum of 1, so a 300 KiB file
            // reports "1 MB".
            long mb = Math.max(1L, total / (1024 * 1024));
            notifyChat("[videopreload] 완료 (" + mb + " MB): " + url, ChatFormatting.GREEN);
        } catch (Throwable t) {
            VideoPlayerMod.LOG.warn("[{}] preload failed for {}: {}", VideoPlayerMod.MOD_ID, url, t.toString());
            notifyChat("[videopreload] 실패 (" + t.getClass().getSimpleName() + "): " + url, ChatFormatting.RED);
            // The .part file might exist partially — try to delete it.
            if (partPath != null) {
                try {
                    Files.deleteIfExists(partPath);
                } catch (Throwable ignored) {}
            }
        } finally {
            // This runs on every exit path, including the early returns, so the URL can be
            // preloaded again afterwards.
            IN_FLIGHT.remove(url);
        }
    }

    /**
     * Post a chat message to the local player on the client thread. Used to give the
     * user feedback for every preload event (queued / cached-already / complete / failed).
     */
    private static void notifyChat(String text, ChatFormatting color) {
        Minecraft mc = Minecraft.getInstance();
        // This may run on the download thread. Returning from the lambda when there is no player
        // silently drops messages while no world is loaded.
        if (mc == null) return;
        // Called from the download thread as well — dispatch onto the client thread.
        mc.execute(() -> {
            if (mc.player == null) return;
            mc.player.sendSystemMessage(Component.literal(text).withStyle(color));
        });
    }

    /**
     * Sum the sizes of all files directly inside {@code dir} (no recursion) EXCEPT
     * {@code excludePart} (the in-flight download). Returns 0 if dir doesn't exist or an
     * IO error occurs while listing.
     */
    private static long cacheDirSize(Path dir, Path excludePart) {
        if (dir == null) return 0;
        try {
            if (!Files.isDirectory(dir)) return 0;
            long sum = 0;
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
                for (Path p : stream) {
                    // Equality here is on the Path itself, and partPath is built from the same
                    // cacheDir, so the entries match by resolution.
                    if (excludePart != null && p.equals(excludePart)) continue;
                    try {
                        if (Files.isRegularFile(p)) {
                            sum += Files.size(p);
                        }
                    } catch (Throwable ignored) {
                        // Per-file stat failure — skip silently, partial sum is more useful
                        // than no sum.
                    }
                }
            }
            return sum;
        } catch (Throwable t) {
            VideoPlayerMod.LOG.warn("[{}] cacheDirSize failed: {}", VideoPlayerMod.MOD_ID, t.toString());
            return 0;
        }
    }

    /** Opens a connection with the download timeouts and User-Agent; the request is not sent yet. */
    private static URLConnection openConnection(URI uri) throws IOException {
        URLConnection connection = uri.toURL().openConnection();
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(30_000);
        connection.setRequestProperty("User-Agent", "video_player/video_player");
        return connection;
    }

    private static Path cacheDir() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.gameDirectory == null) return null;
        return mc.gameDirectory.toPath().resolve("video_player_cache");
    }

    private static String sha256(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] dig = md.digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(64);
            for (byte b : dig) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Throwable t) {
            // SHA-256 is available on every standard JRE; fall back to a non-crypto hash
            // so we never lose the filesystem path entirely.
            return "h" + Integer.toHexString(s.hashCode());
        }
    }

    /**
     * Pick the file extension from the URL path so the cached file keeps the original
     * extension; falls back to {@code .bin}.
     */
    private static String extensionFromUrl(String url) {
        try {
            String path = URI.create(url).getPath();
            if (path == null) return ".bin";
            int slash = path.lastIndexOf('/');
            String tail = slash < 0 ? path : path.substring(slash + 1);
            int dot = tail.lastIndexOf('.');
            // A dot at index 0 (as in ".mp4" or a hidden-style name) or a trailing dot gives
            // ".bin".
            if (dot <= 0 || dot == tail.length() - 1) return ".bin";
            String ext = tail.substring(dot).toLowerCase();
            // Reject long or non-alphanumeric extensions.
            if (ext.length() > 8 || !ext.matches("\\.[a-z0-9]+")) return ".bin";
            return ext;
        } catch (Throwable t) {
            return ".bin";
        }
    }
}
