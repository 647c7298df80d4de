/*
 * Checks start-up in a fresh or prepared game directory: the anchor block, its block entity type
 * and the stick must be registered, and config/video_player.json must be read, clamped and written
 * back. The config helper parses that file straight from disk, so its assertions see what was
 * saved rather than the in-memory values that VideoPlayerConfig returns.
 */
package com.pridefen.videoplayer;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridefen.videoplayer.item.VideoStickItem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import org.junit.jupiter.api.Test;

class StartTest {
    static JsonObject config(Path dir) throws Exception {
        return JsonParser.parseString(Files.readString(dir.resolve("config/video_player.json"))).getAsJsonObject();
    }

    // A new game dir: the block, its block entity type and the stick are registered, the default config is written.
    @Test
    void startsInNewGameDir() throws Exception {
        try (TestGame g = TestGame.start("start")) {
            Identifier id = Identifier.parse("video_player:video_anchor");
            Block block = BuiltInRegistries.BLOCK.getValue(id);
            // The block's newBlockEntity must produce an entity of the very type registered under
            // the same id.
            assertSame(BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(id),
                    ((EntityBlock) block).newBlockEntity(new BlockPos(0, 70, 0), block.defaultBlockState()).getType());
            assertInstanceOf(VideoStickItem.class, BuiltInRegistries.ITEM.getValue(Identifier.parse("video_player:video_stick")));
            JsonObject c = config(g.game.gameDir());
            // These are the defaults written into a new directory.
            assertEquals(2048, c.get("max_preload_mb").getAsInt());
            assertEquals(750, c.get("max_cache_mb").getAsInt());
            assertEquals(128, c.get("render_distance_blocks").getAsInt());
            assertTrue(c.getAsJsonArray("preload_urls").isEmpty());
            assertTrue(c.getAsJsonArray("cache_entries").isEmpty());
        }
    }

    // A hand-written config: numbers clamped, bad URLs dropped, first duplicate name kept, missing key written back.
    @Test
    void configRules() throws Exception {
        Path dir = TestGame.newDir("config");
        String ok = "https://" + "a".repeat(248), tooLong = ok + "a";
        Files.createDirectories(dir.resolve("config"));
        // Here max_preload_mb 5 and render_distance_blocks 5000 are out of range, and max_cache_mb
        // is absent.
        Files.writeString(dir.resolve("config/video_player.json"), "{\"max_preload_mb\":5,\"render_distance_blocks\":5000,"
                + "\"preload_urls\":[\"ftp://127.0.0.1:9/a\",\"" + tooLong + "\",\"" + ok + "\",\"http://127.0.0.1:9/b\"],"
                + "\"cache_entries\":[{\"name\":\"n\",\"url\":\"http://127.0.0.1:9/c\"},{\"name\":\"n\",\"url\":\"http://127.0.0.1:9/d\"}]}");
        try (TestGame g = TestGame.startIn(dir)) {
            // 5 is raised to 16 and 5000 is lowered to 2048.
            assertEquals(16, VideoPlayerConfig.maxPreloadMb());
            assertEquals(2048, VideoPlayerConfig.renderDistanceBlocks());
            // The ftp URL and the 257-character URL are dropped, and the rest keep their order.
            assertEquals(List.of(ok, "http://127.0.0.1:9/b"), VideoPlayerConfig.preloadUrls());
            // The second entry named n is dropped, so the first one's URL is kept.
            assertEquals(Map.of("n", "http://127.0.0.1:9/c"), VideoPlayerConfig.cacheEntries());
            JsonObject c = config(dir);
            // The missing key is written back with its default of 750, and the clamped 16 replaces
            // 5 on disk.
            assertEquals(750, c.get("max_cache_mb").getAsInt());
            assertEquals(16, c.get("max_preload_mb").getAsInt());
        }
    }
}
