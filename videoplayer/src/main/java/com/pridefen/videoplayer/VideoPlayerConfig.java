package com.pridefen.videoplayer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * On-disk configuration at {@code config/video_player.json}. Hand-edit to
 * adjust the per-client download cap, the total cache directory cap, the
 * render distance, and the list of auto-preload URLs that are pushed to
 * every joining player.
 *
 * <p>If the file does not exist, it is created with defaults so server
 * operators have something to edit.
 */
public final class VideoPlayerConfig {

    private static final String FILE_NAME = "video_player.json";
    private static final int DEFAULT_MAX_PRELOAD_MB = 2048;  // 2 GB per video
    private static final int DEFAULT_MAX_CACHE_MB = 750;     // 750 MB total
    private static final int DEFAULT_RENDER_DISTANCE = 128;  // blocks
    /**
     * Public getters read these volatile fields without the lock, so load() publishes each value
     * in one write.
     */
    private static volatile int maxPreloadMb = DEFAULT_MAX_PRELOAD_MB;
    private static volatile int maxCacheMb = DEFAULT_MAX_CACHE_MB;
    private static volatile int renderDistanceBlocks = DEFAULT_RENDER_DISTANCE;
    /**
     * Replaced wholesale with an unmodifiable list, never mutated in place, so callers may keep
     * the returned snapshot.
     */
    private static volatile List<String> preloadUrls = Collections.emptyList();
    /** Insertion-ordered map of named cache entries. Persisted under
     *  {@code cache_entries} as a JSON array of {@code {name, url}}. */
    private static final Map<String, String> CACHE_ENTRIES = new LinkedHashMap<>();

    private VideoPlayerConfig() {}

    /**
     * Reads or creates the config file. Synchronized because the cache-entry
     * methods below mutate and persist the same state.
     */
    public static synchronized void load() {
        Path path = configPath();
        try {
            if (!Files.exists(path)) {
                writeDefault(path);
                VideoPlayerMod.LOG.info("[{}] created default config at {}", VideoPlayerMod.MOD_ID, path);
                maxPreloadMb = DEFAULT_MAX_PRELOAD_MB;
                maxCacheMb = DEFAULT_MAX_CACHE_MB;
                renderDistanceBlocks = DEFAULT_RENDER_DISTANCE;
                preloadUrls = Collections.emptyList();
                CACHE_ENTRIES.clear();
                return;
            }

            String raw = Files.readString(path, StandardCharsets.UTF_8);
            JsonObject json = JsonParser.parseString(raw).getAsJsonObject();
            // Track whether the on-disk file is missing any of the numeric
            // keys. If so, rewrite it after loading so the missing keys show
            // up in the file with their defaults.
            boolean augmented = false;

            int cap = DEFAULT_MAX_PRELOAD_MB;
            if (json.has("max_preload_mb") && json.get("max_preload_mb").isJsonPrimitive()
                    && json.get("max_preload_mb").getAsJsonPrimitive().isNumber()) {
                cap = json.get("max_preload_mb").getAsInt();
            } else {
                // Only a missing or non-numeric key counts here; an out-of-range value is clamped
                // below but never triggers a rewrite.
                augmented = true;
            }
            // Clamped to 16..16384 MB, so maxPreloadBytes() is at most 16 GiB and fits comfortably
            // in a long.
            if (cap < 16) cap = 16;
            if (cap > 16384) cap = 16384;
            maxPreloadMb = cap;

            int total = DEFAULT_MAX_CACHE_MB;
            if (json.has("max_cache_mb") && json.get("max_cache_mb").isJsonPrimitive()
                    && json.get("max_cache_mb").getAsJsonPrimitive().isNumber()) {
                total = json.get("max_cache_mb").getAsInt();
            } else {
                augmented = true;
            }
            // Total cache is clamped to 16..65536 MB, independently of the per-video cap, so a
            // total smaller than one video is possible.
            if (total < 16) total = 16;
            if (total > 65536) total = 65536;
            maxCacheMb = total;

            int rd = DEFAULT_RENDER_DISTANCE;
            if (json.has("render_distance_blocks") && json.get("render_distance_blocks").isJsonPrimitive()
                    && json.get("render_distance_blocks").getAsJsonPrimitive().isNumber()) {
                rd = json.get("render_distance_blocks").getAsInt();
            } else {
                augmented = true;
            }
            if (rd < 16) rd = 16;
            if (rd > 2048) rd = 2048;
            renderDistanceBlocks = rd;

            List<String> urls = new ArrayList<>();
            // Invalid URL strings are dropped silently, and a missing list does not set augmented.
            if (json.has("preload_urls") && json.get("preload_urls").isJsonArray()) {
                json.getAsJsonArray("preload_urls").forEach(element -> {
                    if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                        String u = sanitizeUrl(element.getAsString());
                        if (u != null) urls.add(u);
                    }
                });
            }
            preloadUrls = Collections.unmodifiableList(urls);

            CACHE_ENTRIES.clear();
            if (json.has("cache_entries") && json.get("cache_entries").isJsonArray()) {
                for (JsonElement el : json.getAsJsonArray("cache_entries")) {
                    if (!el.isJsonObject()) continue;
                    JsonObject o = el.getAsJsonObject();
                    // A non-string primitive name is read through its string form; a blank name is
                    // skipped after trimming.
                    String name = o.has("name") && o.get("name").isJsonPrimitive()
                            ? o.get("name").getAsString().trim() : null;
                    String url = o.has("url") && o.get("url").isJsonPrimitive()
                            ? sanitizeUrl(o.get("url").getAsString()) : null;
                    if (name == null || name.isEmpty() || url == null) continue;
                    // Duplicate names keep the first entry, so the order in the file decides which
                    // URL wins.
                    if (CACHE_ENTRIES.containsKey(name)) {
                        VideoPlayerMod.LOG.warn("[{}] config: duplicate cache entry name '{}' — keeping first",
                                VideoPlayerMod.MOD_ID, name);
                        continue;
                    }
                    CACHE_ENTRIES.put(name, url);
                }
            }

            VideoPlayerMod.LOG.info("[{}] config loaded: per-video={} MB, total-cache={} MB, render={} blocks, preload_urls={}, cache_entries={}",
                    VideoPlayerMod.MOD_ID, maxPreloadMb, maxCacheMb, renderDistanceBlocks, urls.size(), CACHE_ENTRIES.size());

            if (augmented) {
                VideoPlayerMod.LOG.info("[{}] config missing one or more keys — rewriting with defaults filled in",
                        VideoPlayerMod.MOD_ID);
                // Rewrites the file from the loaded values, so clamped numbers and dropped invalid
                // entries also disappear from disk.
                save();
            }
        } catch (Throwable t) {
            VideoPlayerMod.LOG.warn("[{}] failed to read config {}: {} — using defaults",
                    VideoPlayerMod.MOD_ID, path, t.toString());
            maxPreloadMb = DEFAULT_MAX_PRELOAD_MB;
            maxCacheMb = DEFAULT_MAX_CACHE_MB;
            renderDistanceBlocks = DEFAULT_RENDER_DISTANCE;
            preloadUrls = Collections.emptyList();
            CACHE_ENTRIES.clear();
        }
    }

    /** Per-video download cap in megabytes. */
    public static int maxPreloadMb() { return maxPreloadMb; }

    /** Per-video download cap in bytes. */
    public static long maxPreloadBytes() { return (long) maxPreloadMb * 1024L * 1024L; }

    /** Total cache directory size cap in megabytes. */
    public static int maxCacheMb() { return maxCacheMb; }

    /** Total cache directory size cap in bytes. */
    public static long maxCacheBytes() { return (long) maxCacheMb * 1024L * 1024L; }

    /** Maximum distance, in blocks, at which a video anchor still renders. */
    public static int renderDistanceBlocks() { return renderDistanceBlocks; }

    /** Snapshot of the legacy auto-preload URL list (un-named), pushed to
     *  every player on join. */
    public static List<String> preloadUrls() { return preloadUrls; }

    /** Snapshot of named cache entries — name to URL. */
    public static synchronized Map<String, String> cacheEntries() {
        // A copy, so callers can iterate while entries are added or removed on another thread.
        return new LinkedHashMap<>(CACHE_ENTRIES);
    }

    /** Returns the URL for a registered cache name, or {@code null} if missing. */
    public static synchronized String cacheUrl(String name) {
        return CACHE_ENTRIES.get(name);
    }

    /**
     * Returns the http(s) URL for an input that is either a cache name
     * (looked up here) or a literal URL (returned trimmed). Returns an empty
     * string for blank input and {@code null} for null input or an unknown
     * name.
     */
    public static synchronized String resolveUrlOrName(String input) {
        if (input == null) return null;
        String t = input.trim();
        if (t.isEmpty()) return "";
        // A literal URL is returned without the 256-character limit sanitizeUrl applies when
        // loading.
        if (t.startsWith("http://") || t.startsWith("https://")) return t;
        return CACHE_ENTRIES.get(t);
    }

    /**
     * Registers a cache entry by name. Returns {@code false} if the name is
     * already taken. Persists the updated config to disk.
     */
    public static synchronized boolean addCacheEntry(String name, String url) {
        // The URL is stored as given, without sanitizeUrl; a URL that fails its checks is dropped
        // on the next load.
        if (name == null || name.isEmpty() || url == null) return false;
        if (CACHE_ENTRIES.containsKey(name)) return false;
        CACHE_ENTRIES.put(name, url);
        save();
        return true;
    }

    /**
     * Removes a cache entry by name. Returns the URL that was registered, or
     * {@code null} if the name was unknown. Persists the change to disk.
     */
    public static synchronized String removeCacheEntry(String name) {
        if (name == null) return null;
        String removed = CACHE_ENTRIES.remove(name);
        if (removed != null) save();
        return removed;
    }

    /** Removes every cache entry from the config file. Returns the URLs that
     *  were registered. Empty list if the cache was already empty. */
    public static synchronized List<String> clearCacheEntries() {
        // Returns early without saving, so clearing an empty cache does not rewrite the file.
        if (CACHE_ENTRIES.isEmpty()) return Collections.emptyList();
        List<String> urls = new ArrayList<>(CACHE_ENTRIES.values());
        CACHE_ENTRIES.clear();
        save();
        return urls;
    }

    private static Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }

    private static String sanitizeUrl(String s) {
        if (s == null) return null;
        String t = s.trim();
        // Entries longer than 256 characters are rejected rather than truncated.
        if (t.isEmpty() || t.length() > 256) return null;
        // Accept only http/https.
        if (!t.startsWith("http://") && !t.startsWith("https://")) return null;
        return t;
    }

    private static void writeDefault(Path path) throws IOException {
        Files.createDirectories(path.getParent());
        JsonObject root = new JsonObject();
        root.addProperty("_comment",
                "max_preload_mb: per-video download cap (each client). max_cache_mb: total cache directory cap (each client). "
                        + "render_distance_blocks: max distance at which a video anchor still renders. preload_urls: HTTP(S) videos auto-pushed to every player on join (no name). "
                        + "cache_entries: named entries managed by /videoCache add|list|remove.");
        root.addProperty("max_preload_mb", DEFAULT_MAX_PRELOAD_MB);
        root.addProperty("max_cache_mb", DEFAULT_MAX_CACHE_MB);
        root.addProperty("render_distance_blocks", DEFAULT_RENDER_DISTANCE);
        root.add("preload_urls", new JsonArray());
        root.add("cache_entries", new JsonArray());
        Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
        Files.writeString(path, gson.toJson(root), StandardCharsets.UTF_8);
    }

    /**
     * Called only from synchronized methods, which keeps CACHE_ENTRIES stable while it is
     * serialized.
     */
    private static void save() {
        Path path = configPath();
        try {
            Files.createDirectories(path.getParent());
            JsonObject root = new JsonObject();
            root.addProperty("_comment",
                    "max_preload_mb: per-video download cap (each client). max_cache_mb: total cache directory cap (each client). "
                            + "render_distance_blocks: max distance at which a video anchor still renders. preload_urls: legacy un-named auto-preload list. "
                            + "cache_entries: managed by /videoCache add|list|remove.");
            root.addProperty("max_preload_mb", maxPreloadMb);
            root.addProperty("max_cache_mb", maxCacheMb);
            root.addProperty("render_distance_blocks", renderDistanceBlocks);
            JsonArray legacyArr = new JsonArray();
            for (String u : preloadUrls) legacyArr.add(u);
            root.add("preload_urls", legacyArr);
            JsonArray entriesArr = new JsonArray();
            for (Map.Entry<String, String> e : CACHE_ENTRIES.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("name", e.getKey());
                o.addProperty("url", e.getValue());
                entriesArr.add(o);
            }
            root.add("cache_entries", entriesArr);
            Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
            // Write errors are logged and swallowed, so in-memory changes can outlive a failed
            // save until the next load.
            Files.writeString(path, gson.toJson(root), StandardCharsets.UTF_8);
        } catch (Throwable t) {
            VideoPlayerMod.LOG.warn("[{}] failed to save config: {}", VideoPlayerMod.MOD_ID, t.toString());
        }
    }
}
