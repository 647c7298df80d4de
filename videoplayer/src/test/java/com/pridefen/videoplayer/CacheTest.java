/*
 * Exercises the preload and named-cache commands end to end. A local HttpFixture serves generated
 * byte bodies, the client downloads them into video_player_cache under the game directory, and the
 * tests read back chat lines, files and the JSON config. Downloads finish in the background, so
 * tickUntil is given the text of the awaited message and a tick limit, and the lines it returns
 * are added to the output under check. Some tests restart the game in the same directory to see
 * what survives on disk.
 */
package com.pridefen.videoplayer;

import static org.junit.jupiter.api.Assertions.*;

import com.pridefen.videoplayer.client.playback.VideoCache;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class CacheTest {
    /**
     * Body sizes are built from this constant so the megabyte counts in the messages follow
     * directly from them.
     */
    static final int MB = 1024 * 1024;

    /**
     * Predicts the client's cache path: the SHA-256 of the URL's UTF-8 bytes as 64 lowercase hex
     * characters, plus ".mp4", inside the cache directory.
     */
    static Path cached(TestGame g, String url) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(url.getBytes(StandardCharsets.UTF_8));
        return g.game.gameDir().resolve("video_player_cache/" + HexFormat.of().formatHex(d) + ".mp4");
    }

    static List<Path> cacheFiles(TestGame g) throws Exception {
        // Files.list holds the directory open until its stream is closed, hence the
        // try-with-resources. The list includes stray files as well as cached videos.
        try (Stream<Path> s = Files.list(g.game.gameDir().resolve("video_player_cache"))) { return s.toList(); }
    }

    // Both spellings send a preload; queued, already downloading, done, already cached; bad inputs refused.
    @Test
    void preloadCommand() throws Exception {
        try (HttpFixture http = HttpFixture.start(); TestGame g = TestGame.start("preload")) {
            // The 1 MB body makes the completion line report exactly 1 MB.
            String u = http.serve("/p.mp4", new byte[MB]);
            List<String> out;
            try (ServerSocket mute = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                // a server that never answers holds the download thread, so u stays in flight
                out = g.run("/videoPreload http://127.0.0.1:" + mute.getLocalPort() + "/m.mp4", "/videoPreload " + u, "/videopreload " + u);
            }
            // Waits up to 100 ticks for the completion line and keeps every line printed in the
            // meantime.
            out.addAll(g.tickUntil("완료 (", 100));
            // The server reports sending to one client, the single player in the test game.
            assertTrue(out.contains("[chat] preload 요청을 1 클라이언트에 전송: " + u + " (완료 알림 후 재생하세요)"), out::toString);
            assertTrue(out.contains("[chat] [videopreload] 다운로드 대기열 추가: " + u), out::toString);
            assertTrue(out.contains("[chat] [videopreload] 이미 다운로드 중: " + u), out::toString);
            assertTrue(out.contains("[chat] [videopreload] 완료 (1 MB): " + u), out::toString);
            // A further request for the finished URL is answered from the cache without a
            // download.
            assertTrue(g.run("/videoPreload " + u, "tick 3").contains("[chat] [videopreload] 이미 캐시됨: " + u));
            // Comparing against a one-line list shows that nothing else was printed and nothing
            // was sent.
            assertEquals(List.of("[chat] url must be http:// or https://"), g.run("/videoPreload ftp://x/a.mp4"));
            assertEquals(List.of("[chat] url too long (max 256)"), g.run("/videoPreload http://" + "a".repeat(250)));
        }
    }

    // add stores the entry and downloads it into <sha256>.mp4; its input errors each print their message.
    @Test
    void cacheAdd() throws Exception {
        try (HttpFixture http = HttpFixture.start(); TestGame g = TestGame.start("add")) {
            // The five extra bytes let the exact file-size check below catch truncation or
            // padding, while the message still reports 2 MB.
            String u = http.serve("/clip.mp4", new byte[2 * MB + 5]);
            List<String> out = g.run("/videoCache add clip " + u);
            out.addAll(g.tickUntil("완료", 100));
            assertTrue(out.contains("[chat] [videocache] 추가됨: clip → " + u + "  (1 클라이언트에 preload 전송)"), out::toString);
            assertTrue(out.contains("[chat] [videopreload] 완료 (2 MB): " + u), out::toString);
            // The file has exactly the served length and sits at the name the cached helper
            // predicts.
            assertEquals(2 * MB + 5, Files.size(cached(g, u)));
            // The entry is persisted to the JSON config, not only held in memory.
            assertTrue(Files.readString(g.game.gameDir().resolve("config/video_player.json")).contains(u));
            // A name that is already taken is refused even when the URL is the same.
            assertEquals(List.of("[chat] 이미 사용 중인 이름입니다: clip"), g.run("/videoCache add clip " + u));
            // 65 characters is one above the 64 limit.
            assertEquals(List.of("[chat] 이름은 1~64자여야 합니다"), g.run("/videoCache add " + "n".repeat(65) + " " + u));
            assertEquals(List.of("[chat] url 은 http:// 또는 https:// 로 시작해야 합니다"), g.run("/videoCache add x file:/a.mp4"));
            // Again 7 + 250 = 257 characters, which this command rejects with its own longer
            // wording.
            assertEquals(List.of("[chat] url 이 너무 깁니다 (최대 256자)"), g.run("/videoCache add x http://" + "a".repeat(250)));
        }
    }

    @Test
    void cacheList() {
        try (HttpFixture http = HttpFixture.start(); TestGame g = TestGame.start("list")) {
            // Listing before anything has been added prints only the empty-list message.
            assertEquals(List.of("[chat] [videocache] 저장된 항목이 없습니다"), g.run("/videoCache list"));
            String u = http.serve("/l.mp4", new byte[10]);
            g.run("/videoCache add clip " + u);
            g.tickUntil("완료", 100);
            // The list prints a header with the count, then one line per entry in the form name :
            // url.
            assertEquals(List.of("[chat] [videocache] 저장된 항목 1개:", "[chat]  • clip : " + u), g.run("/videoCache list"));
        }
    }

    // remove drops the entry and the client deletes that URL's file; an unknown name is refused.
    @Test
    void cacheRemove() throws Exception {
        try (HttpFixture http = HttpFixture.start(); TestGame g = TestGame.start("remove")) {
            String u = http.serve("/r.mp4", new byte[1000]);
            g.run("/videoCache add clip " + u);
            g.tickUntil("완료", 100);
            // The download has finished before removal, so the removal has a real file to delete.
            assertTrue(Files.exists(cached(g, u)));
            List<String> out = g.run("/videoCache remove clip", "tick 3");
            // The server reports sending cache_delete to the one client, and the client then
            // reports deleting the file for u.
            assertTrue(out.contains("[chat] [videocache] 삭제됨: clip → " + u + "  (1 클라이언트에 cache_delete 전송)"), out::toString);
            assertTrue(out.contains("[chat] [videocache] 캐시 삭제: " + u), out::toString);
            assertFalse(Files.exists(cached(g, u)));
            // The entry is gone, so removing the same name again is refused.
            assertEquals(List.of("[chat] 해당 이름의 항목이 없습니다: clip"), g.run("/videoCache remove clip"));
        }
    }

    // clear drops every entry and wipes every file in the cache dir, indexed or not.
    @Test
    void cacheClear() throws Exception {
        try (HttpFixture http = HttpFixture.start(); TestGame g = TestGame.start("clear")) {
            String u = http.serve("/c.mp4", new byte[1000]);
            g.run("/videoCache add clip " + u);
            g.tickUntil("완료", 100);
            // A stray file beside the cached video belongs to no entry; clear must delete it too.
            Files.write(cached(g, u).resolveSibling("stray.part"), new byte[10]);
            List<String> out = g.run("/videoCache clear", "tick 3");
            assertTrue(out.contains("[chat] [videocache] 전체 삭제: 등록 항목 1개 제거 + 1 클라이언트 디스크 캐시 전체 wipe"), out::toString);
            // The 2 files are the cached video plus stray.part.
            assertTrue(out.contains("[chat] [videocache] 전체 캐시 삭제: 2개 파일"), out::toString);
            // Files.list would throw if the directory were gone, so this shows that the directory
            // remains but is empty.
            assertEquals(List.of(), cacheFiles(g));
            assertEquals(List.of("[chat] [videocache] 저장된 항목이 없습니다"), g.run("/videoCache list"));
        }
    }

    // After a restart the join push preloads the config's entry and reuses the file on disk (server gone).
    @Test
    void joinPushAfterRestart() throws Exception {
        // The fixture is not in try-with-resources because it must close between the two runs,
        // after the first download and before the restart.
        HttpFixture http = HttpFixture.start();
        String u = http.serve("/j.mp4", new byte[1000]);
        Path dir;
        try (TestGame g = TestGame.start("join")) {
            g.run("/videoCache add clip " + u);
            g.tickUntil("완료", 100);
            // Kept so the second run reuses the same directory, config and cache files.
            dir = g.game.gameDir();
        }
        // With the server stopped, the second run can succeed only from the file already on disk.
        http.close();
        VideoCache.clearIndex(); // a new process starts with an empty in-memory index
        try (TestGame g = TestGame.startIn(dir)) {
            // No command is sent: joining alone must preload the config's entry and find the
            // existing file.
            List<String> out = g.tickUntil("기존 캐시 사용", 40);
            assertTrue(out.contains("[chat] [videopreload] 기존 캐시 사용: " + u), out::toString);
            assertTrue(Files.exists(cached(g, u)));
        }
    }

    // Config caps reach the client on join: per-video cap (join-pushed preload_urls), total cap.
    @Test
    void downloadCaps() throws Exception {
        try (HttpFixture http = HttpFixture.start()) {
            // 17 MB exceeds the 16 MB per-video cap and 12 MB fits it. 12 + 13 = 25 MB exceeds the
            // 24 MB total cap, although 13 MB alone is under 16.
            String big = http.serve("/big.mp4", new byte[17 * MB]);
            String a = http.serve("/a.mp4", new byte[12 * MB]);
            String b = http.serve("/b.mp4", new byte[13 * MB]);
            Path dir = TestGame.newDir("caps");
            Files.createDirectories(dir.resolve("config"));
            // The config is written before the first start so that the caps apply from the join.
            // Because big is listed in preload_urls, it is fetched without any command.
            Files.writeString(dir.resolve("config/video_player.json"), "{\"max_preload_mb\":16,\"max_cache_mb\":24,"
                    + "\"preload_urls\":[\"" + big + "\"]}");
            try (TestGame g = TestGame.startIn(dir)) {
                List<String> out = g.tickUntil("초과", 100);
                assertTrue(out.contains("[chat] [videopreload] 실패 (단일 영상 16MB 초과): " + big), out::toString);
                g.run("/videoPreload " + a);
                assertTrue(g.tickUntil("완료", 100).contains("[chat] [videopreload] 완료 (12 MB): " + a));
                g.run("/videoPreload " + b);
                out = g.tickUntil("초과", 100);
                assertTrue(out.contains("[chat] [videopreload] 실패 (전체 캐시 24MB 초과): " + b), out::toString);
                // Only a's file remains; neither failed download left anything behind.
                assertEquals(List.of(cached(g, a)), cacheFiles(g));
            }
        }
    }

    // A 404, and a redirect to https that cannot be fetched, are reported and leave no file; once the URL answers, preloading it again succeeds.
    @Test
    void httpErrorThenRetry() throws Exception {
        try (HttpFixture http = HttpFixture.start(); TestGame g = TestGame.start("http")) {
            // url only builds the address. Nothing is served at that path yet, so the fixture
            // answers 404.
            String u = http.url("/e.mp4");
            g.run("/videoPreload " + u);
            List<String> out = g.tickUntil("실패", 100);
            assertTrue(out.contains("[chat] [videopreload] 실패 (HTTP 404): " + u), out::toString);
            // The redirect points at the same host and port over https, but the fixture speaks
            // plain HTTP, so the TLS handshake fails and the exception's class name is reported.
            String r = http.redirect("/r.mp4", u.replace("http:", "https:"));
            g.run("/videoPreload " + r);
            out = g.tickUntil("[videopreload] 실패", 100);
            assertTrue(out.contains("[chat] [videopreload] 실패 (SSLException): " + r), out::toString);
            assertEquals(List.of(), cacheFiles(g));
            // Registering a body at the same path makes that URL answer; the repeat preload must
            // not be blocked by the earlier failure.
            http.serve("/e.mp4", new byte[1000]);
            g.run("/videoPreload " + u);
            assertTrue(g.tickUntil("완료", 100).contains("[chat] [videopreload] 완료 (1 MB): " + u));
        }
    }
}
