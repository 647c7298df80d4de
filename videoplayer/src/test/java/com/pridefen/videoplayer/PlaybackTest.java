/*
 * Checks client playback of real video files. Solid-colour clips are generated and served over
 * HTTP, anchors are placed with commands, and the frame command reports what is drawn as "[frame]"
 * lines with texture, video size and corner positions, and can write a PNG. VideoPlayback state
 * that has no accessor is read by reflection through entry, gain and field.
 */
package com.pridefen.videoplayer;

import static org.junit.jupiter.api.Assertions.*;

import com.pridefen.videoplayer.client.playback.VideoPlayback;

import java.awt.Color;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PlaybackTest {
    static HttpFixture http;
    /**
     * The two clips have different sizes, 64x48 and 80x60, so a test can tell which one is on
     * screen from the size reported.
     */
    static byte[] blue, red;

    @BeforeAll
    static void videos() throws Exception {
        http = HttpFixture.start();
        blue = VideoFixture.solidColour(64, 48, 10, 40, 160, 220);
        red = VideoFixture.solidColour(80, 60, 10, 220, 40, 40);
    }

    @AfterAll
    static void stop() { http.close(); }

    // A decoded frame reaches the anchor's texture: a 3x2 quad at the anchor, at the video's size and colour.
    @Test
    void decodedFrameReachesTexture() throws Exception {
        try (TestGame g = TestGame.start("frame")) {
            Path dir = g.game.gameDir().resolve("f");
            List<String> out = g.run("/videoPlace 1 64 3 north 3 2 " + http.serve("/frame.mp4", blue), "tick 40", "frame " + dir);
            // A north-facing 3x2 panel at 1, 64, 3 runs from x 2 to -1 and y 64 to 66, at z 3.98
            // just in front of the block.
            assertEquals(List.of("[chat] anchor placed at 1, 64, 3", "[frame] 0 " + VideoPlayback.currentTexture(new BlockPos(1, 64, 3))
                    + " 64x48 2.00,64.00,3.98 -1.00,64.00,3.98 -1.00,66.00,3.98 2.00,66.00,3.98"), out);
            // The pixel at the image centre, (32, 24), may differ from the encoded 40, 160, 220 by
            // at most 12 summed over its channels, which allows for compression loss.
            Color c = new Color(ImageIO.read(dir.resolve("0.png").toFile()).getRGB(32, 24));
            assertEquals(0, Math.abs(c.getRed() - 40) + Math.abs(c.getGreen() - 160) + Math.abs(c.getBlue() - 220), 12, c.toString());
        }
    }

    // A preloaded URL plays from its cached file: the HTTP server is gone before the anchor is placed.
    @Test
    void preloadedUrlPlaysFromCache() throws Exception {
        HttpFixture gone = HttpFixture.start();
        String url = gone.serve("/cached.mp4", red);
        try (TestGame g = TestGame.start("cached")) {
            g.run("/videoPreload " + url);
            // The download has to finish before the server is closed.
            assertTrue(g.tickUntil("완료", 100).contains("[chat] [videopreload] 완료 (1 MB): " + url));
            gone.close();
            List<String> out = g.run("/videoPlace 1 64 3 north 3 2 " + url, "tick 40", "frame " + g.game.gameDir().resolve("f"));
            // 80x60 in the last frame line shows the red clip decoded with its server already
            // gone.
            assertTrue(out.get(out.size() - 1).contains(" 80x60 "), out.toString());
        }
    }

    // Playback stops when the URL changes by a save (the new one starts) and when the anchor is deleted.
    @Test
    void stopsOnUrlChangeAndDelete() throws Exception {
        try (TestGame g = TestGame.start("stop")) {
            BlockPos pos = new BlockPos(1, 64, 3);
            g.run("/videoPlace 1 64 3 north 3 2 " + http.serve("/stop.mp4", blue), "/videoStick", "tick 40");
            // The running backend is kept so its closed flag can be checked once the URL changes.
            Object old = field(entry(pos), "backend");
            // Using the stick on the block below opens the configurator for the anchor; typing
            // into field 0 gives it the new URL before saving.
            g.run("use 1 63 3 up", "tick 3", "type 0 " + http.serve("/new.mp4", red), "click Save", "tick 40");
            assertEquals(true, field(old, "closed"));
            // The frame now shows the 80x60 red clip from the new URL.
            assertTrue(g.run("frame " + g.game.gameDir()).get(0).contains(" 80x60 "));
            Object now = field(entry(pos), "backend");
            assertNotSame(old, now);
            g.run("/videoDelete 1 64 3", "tick 2");
            assertEquals(true, field(now, "closed"));
            assertFalse(VideoPlayback.activePositions().contains(pos));
            // The entry's texture is released from the texture manager along with it.
            assertNull(g.game.client().getTextureManager().getTexture(VideoPlayback.currentTexture(pos)));
            assertEquals(List.of("[frame] none"), g.run("frame " + g.game.gameDir()));
        }
    }

    // Not drawn: beyond render_distance_blocks, without a URL, with autoplay off (which also stops it).
    @Test
    void renderDistanceUrlAndAutoplay() throws Exception {
        Path dir = TestGame.newDir("render");
        Files.createDirectories(dir.resolve("config"));
        // With a 16-block render distance, only the anchor at z 8 is drawn; the one at z 20 is
        // not.
        Files.writeString(dir.resolve("config/video_player.json"), "{\"render_distance_blocks\": 16}");
        try (TestGame g = TestGame.startIn(dir)) {
            String url = http.serve("/render.mp4", blue);
            // The stick use at -3 63 3 followed by Cancel must add no panel: exactly one frame
            // line, for the anchor at z 8, is expected.
            List<String> out = g.run("/videoPlace 5 64 8 north 1 1 " + url, "/videoPlace 5 64 20 north 1 1 " + url,
                    "/videoStick", "use -3 63 3 up", "tick 3", "click Cancel", "tick 3", "frame " + dir);
            assertEquals(1, out.stream().filter(l -> l.startsWith("[frame]")).count(), out.toString());
            assertTrue(out.get(out.size() - 1).startsWith("[frame] 0 video_player:dynamic/"), out.toString());
            assertTrue(VideoPlayback.activePositions().contains(new BlockPos(5, 64, 8)));
            assertFalse(VideoPlayback.activePositions().contains(new BlockPos(5, 64, 20)));
            // Turning autoplay off and saving removes the panel and ends its playback.
            out = g.run("use 5 63 8 up", "tick 3", "click Autoplay", "click Save", "tick 6", "frame " + dir);
            assertEquals("[frame] none", out.get(out.size() - 1), out.toString());
            assertFalse(VideoPlayback.activePositions().contains(new BlockPos(5, 64, 8)));
        }
    }

    // Gain = volume x (1 - d/16, clamped) x MASTER x PLAYERS, d from the eye to the panel centre; 0 when muted.
    @Test
    void gainRules() throws Exception {
        try (TestGame g = TestGame.start("gain")) {
            BlockPos pos = new BlockPos(1, 64, 3);
            g.run("/videoPlace 1 64 3 north 3 2 " + http.serve("/gain.mp4", blue), "tick 3");
            // Subtracting the 1.62 eye height puts the eye at y 65, level with the panel centre,
            // and at its x centre 0.5, so the distance runs along z only: about 8 blocks, giving a
            // distance factor of about one half.
            g.game.movePlayer(0.5, 65 - 1.62, 12);
            g.run("tick 2");
            assertEquals(0.25f, gain(pos), 1e-3);
            g.game.client().options.setSoundSourceVolume(SoundSource.MASTER, 0.5f);
            g.game.client().options.setSoundSourceVolume(SoundSource.PLAYERS, 0.8f);
            g.run("tick 2");
            // 0.25 × 0.5 master × 0.8 players gives 0.1.
            assertEquals(0.1f, gain(pos), 1e-3);
            // At z 24 the distance exceeds 16 blocks, so the factor clamps to 0.
            g.game.movePlayer(0.5, 65 - 1.62, 24);
            g.run("tick 2");
            assertEquals(0f, gain(pos), 1e-6);
            g.run("/videoMute 1 64 3 on", "tick 3");
            assertEquals(0f, gain(pos), 1e-6);
        }
    }

    private static Object entry(BlockPos pos) throws Exception {
        // ENTRIES is a static map keyed by anchor position.
        return ((Map<?, ?>) field(VideoPlayback.class, "ENTRIES")).get(pos);
    }

    private static float gain(BlockPos pos) throws Exception {
        return (float) field(field(entry(pos), "backend"), "gain");
    }

    /**
     * Given a Class, it reads that class's static field; otherwise it reads an instance field
     * declared on the object's own class. getDeclaredField does not search superclasses.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = (o instanceof Class<?> c ? c : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o instanceof Class ? null : o);
    }
}
