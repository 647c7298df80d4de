package com.pridefen.videoplayer.client.playback;

import com.pridefen.videoplayer.VideoPlayerMod;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

// 클라이언트 로컬 파일 캐시. preload URL을 GameDir/video_player_cache/<sha256><ext>에
// 다운로드하고, lookup()으로 캐시된 로컬 경로를 제공한다.
//
// 설계:
//   - 다운로드 스레드 단일.
//   - URL별 destination 파일명은 SHA-256 해시.
//   - 다운로드는 임시 파일(.part) → 성공 시 atomic rename.
@Environment(EnvType.CLIENT)
public final class VideoCache {
    private VideoCache() {}

    /**
     * READY maps a URL to its completed file; IN_FLIGHT holds URLs queued or downloading, so each
     * URL is downloaded at most once at a time.
     */
    private static final Map<String, Path> READY = new ConcurrentHashMap<>();
    private static final Set<String> IN_FLIGHT = ConcurrentHashMap.newKeySet();
    /**
     * A single daemon thread runs downloads one after another and never holds up game exit.
     */
    private static final ExecutorService DOWNLOAD_POOL = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, VideoPlayerMod.MOD_ID + "-preload");
        t.setDaemon(true);
        return t;
    });

    // 단일 영상 다운로드 상한 (bytes). 이 값을 넘어서면 다운로드 중단 + 부분 파일 삭제.
    // 정책 페이로드로 런타임 갱신 가능 → mutable. 기본값: 2 GB.
    private static volatile long MAX_BYTES = 2048L * 1024L * 1024L;
    // 전체 캐시 디렉토리 누적 상한 (bytes). 정책 페이로드로 런타임 갱신. 기본값: 750 MB.
    private static volatile long MAX_CACHE_BYTES = 750L * 1024L * 1024L;

    public static void setMaxBytes(long bytes) {
        // 16 MB ~ 16 GB 범위 클램프.
        if (bytes < 16L * 1024L * 1024L) bytes = 16L * 1024L * 1024L;
        if (bytes > 16L * 1024L * 1024L * 1024L) bytes = 16L * 1024L * 1024L * 1024L;
        MAX_BYTES = bytes;
        VideoPlayerMod.LOG.info("[{}] per-video preload cap set to {} MB", VideoPlayerMod.MOD_ID, bytes / (1024L * 1024L));
    }

    public static void setMaxCacheBytes(long bytes) {
        // 16 MB ~ 64 GB 범위 클램프.
        if (bytes < 16L * 1024L * 1024L) bytes = 16L * 1024L * 1024L;
        // Clamped to a range of 16 MB to 64 GB; the limit applies to future download checks and
        // deletes nothing already cached.
        if (bytes > 64L * 1024L * 1024L * 1024L) bytes = 64L * 1024L * 1024L * 1024L;
        MAX_CACHE_BYTES = bytes;
        VideoPlayerMod.LOG.info("[{}] total-cache cap set to {} MB", VideoPlayerMod.MOD_ID, bytes / (1024L * 1024L));
    }

    // 단일 URL의 캐시 파일을 즉시 삭제.
    // 인덱스에 매핑이 없더라도 결정적 경로(SHA-256 + 확장자)로 한 번 더 시도한다.
    public static void purge(String url) {
        if (url == null || url.isEmpty()) return;
        Path p = READY.remove(url);
        // READY 미등록이지만 디스크에 남아있을 수 있는 경우 → 경로 추정.
        if (p == null) {
            try {
                Path dir = cacheDir();
                if (dir != null) {
                    // The path is rebuilt the same way download() names it, so files left from an
                    // earlier session or a cleared index are still found.
                    Path guess = dir.resolve(sha256(url) + extensionFromUrl(url));
                    if (java.nio.file.Files.exists(guess)) p = guess;
                }
            } catch (Throwable ignored) {}
        }
        if (p == null) return;
        try {
            boolean gone = java.nio.file.Files.deleteIfExists(p);
            VideoPlayerMod.LOG.info("[{}] purge: {} -> deleted={} ({})", VideoPlayerMod.MOD_ID, url, gone, p.getFileName());
            if (gone) notifyChat("[videocache] 캐시 삭제: " + url, net.minecraft.ChatFormatting.YELLOW);
        } catch (Throwable t) {
            VideoPlayerMod.LOG.warn("[{}] purge failed for {}: {}", VideoPlayerMod.MOD_ID, url, t.toString());
        }
    }

    // 캐시 디렉토리의 모든 파일 삭제 + 메모리 인덱스 리셋. 부분(.part) / 정상 파일 모두 삭제.
    public static void clearAll() {
        int deleted = 0;
        int failed = 0;
        try {
            Path dir = cacheDir();
            if (dir != null && java.nio.file.Files.isDirectory(dir)) {
                try (var stream = java.nio.file.Files.newDirectoryStream(dir)) {
                    for (Path p : stream) {
                        try {
                            // Only regular files are deleted, covering both finished and .part
                            // files; subdirectories are left in place.
                            if (java.nio.file.Files.isRegularFile(p)
                                    && java.nio.file.Files.deleteIfExists(p)) {
                                deleted++;
                            }
                        } catch (Throwable t) {
                            failed++;
                            VideoPlayerMod.LOG.warn("[{}] clearAll: could not delete {}: {}",
                                    VideoPlayerMod.MOD_ID, p.getFileName(), t.toString());
                        }
                    }
                }
            }
        } catch (Throwable t) {
            VideoPlayerMod.LOG.warn("[{}] clearAll failed: {}", VideoPlayerMod.MOD_ID, t.toString());
        }
        // 메모리 인덱스 초기화.
        READY.clear();
        // IN_FLIGHT is cleared even while a download runs, so a repeat preload of that URL can
        // queue a second download of the same file.
        IN_FLIGHT.clear();
        VideoPlayerMod.LOG.info("[{}] clearAll: deleted={} failed={}", VideoPlayerMod.MOD_ID, deleted, failed);
        notifyChat("[videocache] 전체 캐시 삭제: " + deleted + "개 파일",
                net.minecraft.ChatFormatting.YELLOW);
    }


    // 메모리 인덱스만 초기화 (디스크 파일은 유지).
    public static void clearIndex() {
        READY.clear();
        IN_FLIGHT.clear();
    }

    // 현재 인덱스에 등록된 URL 집합 (스냅샷 복사).
    public static Set<String> readyUrls() {
        return new java.util.HashSet<>(READY.keySet());
    }

    // 캐시 디렉토리 전체 파일 누적 크기(bytes). excludePart 가 주어지면 해당 .part 파일은 제외.
    // 폴더 미존재/접근 불가면 0 반환.
    private static long cacheDirSize(Path dir, Path excludePart) {
        if (dir == null) return 0;
        try {
            if (!java.nio.file.Files.isDirectory(dir)) return 0;
            // Files that vanish or cannot be read during the scan are counted as 0 rather than
            // failing the total.
            final long[] sum = {0};
            try (var stream = java.nio.file.Files.newDirectoryStream(dir)) {
                for (Path p : stream) {
                    if (excludePart != null && p.equals(excludePart)) continue;
                    try {
                        if (java.nio.file.Files.isRegularFile(p)) {
                            sum[0] += java.nio.file.Files.size(p);
                        }
                    } catch (Throwable ignored) {}
                }
            }
            return sum[0];
        } catch (Throwable t) {
            VideoPlayerMod.LOG.warn("[{}] cacheDirSize failed: {}", VideoPlayerMod.MOD_ID, t.toString());
            return 0;
        }
    }

    // URL이 캐시돼 있고 다운로드 성공했다면 로컬 Path 반환. 미캐시면 null.
    public static Path lookup(String url) {
        if (url == null) return null;
        Path p = READY.get(url);
        // A file deleted from disk outside this class makes lookup return null while its READY
        // entry stays.
        return (p != null && java.nio.file.Files.exists(p)) ? p : null;
    }

    // 백그라운드 다운로드 시작. 이미 READY거나 IN_FLIGHT면 채팅으로 알리고 종료.
    public static void preload(String url) {
        if (url == null || url.isEmpty()) return;
        // Only http/https URLs are downloaded; other schemes and local paths are ignored without
        // any notice.
        if (!url.startsWith("http://") && !url.startsWith("https://")) return; // 원격 URL만 다운로드
        if (lookup(url) != null) {
            VideoPlayerMod.LOG.info("[{}] preload: already cached {}", VideoPlayerMod.MOD_ID, url);
            notifyChat("[videopreload] 이미 캐시됨: " + url, net.minecraft.ChatFormatting.GRAY);
            return;
        }
        // add() is atomic, so two concurrent preloads of one URL cannot both get past this check.
        if (!IN_FLIGHT.add(url)) {
            VideoPlayerMod.LOG.info("[{}] preload: already downloading {}", VideoPlayerMod.MOD_ID, url);
            notifyChat("[videopreload] 이미 다운로드 중: " + url, net.minecraft.ChatFormatting.GRAY);
            return;
        }
        notifyChat("[videopreload] 다운로드 대기열 추가: " + url, net.minecraft.ChatFormatting.YELLOW);
        DOWNLOAD_POOL.submit(() -> download(url));
    }

    private static void download(String url) {
        Path cacheDir = cacheDir();
        Path partPath = null;
        try {
            if (cacheDir == null) {
                VideoPlayerMod.LOG.warn("[{}] preload: no game dir, skipping {}", VideoPlayerMod.MOD_ID, url);
                return;
            }
            java.nio.file.Files.createDirectories(cacheDir);
            String hash = sha256(url);
            String ext = extensionFromUrl(url);
            Path finalPath = cacheDir.resolve(hash + ext);
            partPath = cacheDir.resolve(hash + ext + ".part");
            // 같은 url로 이미 final 파일이 있으면 다운로드 skip 하고 바로 매핑만.
            if (java.nio.file.Files.exists(finalPath) && java.nio.file.Files.size(finalPath) > 0) {
                READY.put(url, finalPath);
                VideoPlayerMod.LOG.info("[{}] preload: indexed existing cache {} -> {}",
                        VideoPlayerMod.MOD_ID, url, finalPath.getFileName());
                notifyChat("[videopreload] 기존 캐시 사용: " + url, net.minecraft.ChatFormatting.GREEN);
                return;
            }

            // 전체 캐시 폴더 누적 크기 (.part 제외). 다운로드 시작 시 1회 체크.
            final long existingCacheBytes = cacheDirSize(cacheDir, partPath);
            if (existingCacheBytes >= MAX_CACHE_BYTES) {
                final long capMb = MAX_CACHE_BYTES / (1024L * 1024L);
                final long usedMb = existingCacheBytes / (1024L * 1024L);
                VideoPlayerMod.LOG.warn("[{}] preload: total-cache cap reached ({}/{} MB); aborting {}",
                        VideoPlayerMod.MOD_ID, usedMb, capMb, url);
                notifyChat("[videopreload] 실패 (전체 캐시 " + capMb + "MB 초과 / 현재 " + usedMb + "MB): " + url,
                        net.minecraft.ChatFormatting.RED);
                return;
            }

            URLConnection raw = openConnection(URI.create(url));
            if (raw instanceof HttpURLConnection http) {
                http.setInstanceFollowRedirects(true);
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
                // The status check comes after redirects are followed; any status that is not a
                // success, a redirect left unfollowed included, aborts.
                if (code >= 300) {
                    http.disconnect();
                    VideoPlayerMod.LOG.warn("[{}] preload: HTTP {} for {}", VideoPlayerMod.MOD_ID, code, url);
                    notifyChat("[videopreload] 실패 (HTTP " + code + "): " + url, net.minecraft.ChatFormatting.RED);
                    return;
                }
            }
            long total = 0;
            try (InputStream in = raw.getInputStream();
                 OutputStream out = java.nio.file.Files.newOutputStream(partPath)) {
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) >= 0) {
                    total += n;
                    // 단일 영상 한도
                    if (total > MAX_BYTES) {
                        final long capMb = MAX_BYTES / (1024L * 1024L);
                        VideoPlayerMod.LOG.warn("[{}] preload: {} exceeded per-video {} MB cap; aborting",
                                VideoPlayerMod.MOD_ID, url, capMb);
                        // On abort the .part file is deleted from inside the try block, while the
                        // output stream is still open.
                        try { java.nio.file.Files.deleteIfExists(partPath); } catch (Throwable ignored) {}
                        notifyChat("[videopreload] 실패 (단일 영상 " + capMb + "MB 초과): " + url,
                                net.minecraft.ChatFormatting.RED);
                        return;
                    }
                    // 전체 캐시 한도 실시간 감시
                    if (existingCacheBytes + total > MAX_CACHE_BYTES) {
                        final long capMb = MAX_CACHE_BYTES / (1024L * 1024L);
                        final long usedMb = (existingCacheBytes + total) / (1024L * 1024L);
                        VideoPlayerMod.LOG.warn("[{}] preload: total-cache cap exceeded ({}>{} MB); aborting {}",
                                VideoPlayerMod.MOD_ID, usedMb, capMb, url);
                        try { java.nio.file.Files.deleteIfExists(partPath); } catch (Throwable ignored) {}
                        notifyChat("[videopreload] 실패 (전체 캐시 " + capMb + "MB 초과): " + url,
                                net.minecraft.ChatFormatting.RED);
                        return;
                    }
                    out.write(buf, 0, n);
                }
            }
            // .part → final로 atomic rename 후 READY에 등록한다.
            java.nio.file.Files.move(partPath, finalPath,
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
            // The file is added to READY only after the move, so lookup never returns a partial
            // file.
            READY.put(url, finalPath);
            VideoPlayerMod.LOG.info("[{}] preload: cached {} ({} bytes) -> {}", VideoPlayerMod.MOD_ID, url, total, finalPath.getFileName());
            // Sizes under 1 MB are reported as 1 MB.
            long mb = Math.max(1L, total / (1024L * 1024L));
            notifyChat("[videopreload] 완료 (" + mb + " MB): " + url, net.minecraft.ChatFormatting.GREEN);
        } catch (Throwable t) {
            VideoPlayerMod.LOG.warn("[{}] preload failed for {}: {}", VideoPlayerMod.MOD_ID, url, t.toString());
            notifyChat("[videopreload] 실패 (" + t.getClass().getSimpleName() + "): " + url, net.minecraft.ChatFormatting.RED);
            // A download that failed midway leaves its .part file, which would count toward the cap.
            if (partPath != null) {
                try { java.nio.file.Files.deleteIfExists(partPath); } catch (Throwable ignored) {}
            }
        } finally {
            // Always runs, so a failure or abort lets the same URL be preloaded again.
            IN_FLIGHT.remove(url);
        }
    }

    // 클라이언트 채팅창에 한 줄 메시지를 출력. render thread로 forward 후 player.sendSystemMessage.
    private static void notifyChat(String text, net.minecraft.ChatFormatting color) {
        var mc = net.minecraft.client.Minecraft.getInstance();
        if (mc == null) return;
        // The message is posted to the client thread, since this is called from the download
        // thread; it is dropped if no player exists by then.
        mc.execute(() -> {
            if (mc.player == null) return;
            mc.player.sendSystemMessage(
                    net.minecraft.network.chat.Component.literal(text).withStyle(color));
        });
    }

    /** Opens a connection with the download timeouts and User-Agent; the request is not sent yet. */
    private static URLConnection openConnection(URI uri) throws IOException {
        URLConnection connection = uri.toURL().openConnection();
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(30_000);
        connection.setRequestProperty("User-Agent", VideoPlayerMod.MOD_ID + "/" + "video_player");
        return connection;
    }

    private static Path cacheDir() {
        var mc = net.minecraft.client.Minecraft.getInstance();
        if (mc == null || mc.gameDirectory == null) return null;
        return mc.gameDirectory.toPath().resolve("video_player_cache");
    }

    private static String sha256(String s) {
        try {
            var md = MessageDigest.getInstance("SHA-256");
            byte[] dig = md.digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(64);
            for (byte b : dig) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Throwable t) {
            // This fallback produces a different file name than SHA-256, so files saved under it
            // are not found again once hashing works.
            return "h" + Integer.toHexString(s.hashCode());
        }
    }

    private static String extensionFromUrl(String url) {
        // query/fragment 를 제외한 path 부분의 확장자만.
        try {
            String path = URI.create(url).getPath();
            if (path == null) return ".bin";
            int slash = path.lastIndexOf('/');
            String tail = slash < 0 ? path : path.substring(slash + 1);
            int dot = tail.lastIndexOf('.');
            // A leading dot (hidden-style name), a trailing dot, or no dot at all all yield .bin.
            if (dot <= 0 || dot == tail.length() - 1) return ".bin";
            String ext = tail.substring(dot).toLowerCase();
            // 8자 초과이거나 영숫자 외 문자가 있으면 .bin
            if (ext.length() > 8 || !ext.matches("\\.[a-z0-9]+")) return ".bin";
            return ext;
        } catch (Throwable t) {
            return ".bin";
        }
    }
}
