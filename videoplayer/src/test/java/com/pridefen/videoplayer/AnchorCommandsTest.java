/*
 * Drives the anchor chat commands through a running test game, then checks the messages they print
 * and the anchor state left on the server and the client. Each run call takes a list of commands
 * and returns the output lines. The interleaved "tick N" entries advance the game so block entity
 * updates reach the client before clientAnchor reads them. The says helper matches only lines with
 * the chat prefix, so server-console output, which is tagged differently, can never satisfy it.
 */
package com.pridefen.videoplayer;

import static org.junit.jupiter.api.Assertions.*;

import com.pridefen.videoplayer.block.VideoAnchorBlockEntity;
import com.pridefen.videoplayer.client.playback.VideoPlayback;
import com.pridefen.videoplayer.registry.VideoPlayerItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.entity.player.Inventory;
import org.junit.jupiter.api.Test;

class AnchorCommandsTest {
    /**
     * Passes only when some output line equals the text with the "[chat] " prefix exactly; a line
     * that merely contains the text is not enough. The failure message is built lazily from the
     * whole output list.
     */
    static void says(List<String> out, String text) {
        assertTrue(out.contains("[chat] " + text), () -> "wanted " + text + " in " + out);
    }

    @Test // the player gets one Video Stick; the server console is refused
    void stickGivenToPlayerOnly() {
        try (TestGame g = TestGame.start("stick")) {
            Inventory inv = g.game.serverPlayer().getInventory();
            says(g.run("/videoStick"), "비디오 스틱을 지급했습니다.");
            // Counts sticks across every inventory slot, so a stack of two fails the check just as
            // two stacks of one would.
            int sticks = 0;
            for (int i = 0; i < Inventory.SIZE; i++) {
                if (inv.getItem(i).getItem() == VideoPlayerItems.VIDEO_STICK) sticks += inv.getItem(i).getCount();
            }
            assertEquals(1, sticks);
            // Run from the server console, the refusal comes back as a "[server]" line rather than
            // a chat line, so a plain contains check is used instead of says.
            assertTrue(g.game.runServerCommand("videoStick").contains("[server] 플레이어만 이 명령을 사용할 수 있습니다."));
        }
    }

    @Test // placed anchor's config reaches the client; names resolve, long URLs are refused, ~ is relative
    void placeSyncsConfigToClient() {
        try (TestGame g = TestGame.start("place")) {
            // "tick 3" gives the placement time to sync before the client-side block entity is
            // read.
            says(g.run("/videoPlace 2 64 0 north 3 2 http://127.0.0.1:1/a.mp4", "tick 3"), "anchor placed at 2, 64, 0");
            VideoAnchorBlockEntity a = g.clientAnchor(2, 64, 0);
            assertEquals(List.of(3, 2, Direction.NORTH, "http://127.0.0.1:1/a.mp4"),
                    List.of(a.getWidth(), a.getHeight(), a.getFacing(), a.getUrl()));

            g.run("/videoCache add t3cats http://127.0.0.1:1/cats.mp4");
            g.game.movePlayer(10.5, 70, -4.5);
            // Relative coordinates are the player's position plus the offset, rounded down: 10.5 +
            // 1 gives 11, y stays 70, and -4.5 - 2 = -6.5 gives -7. The upper-case facing is still
            // accepted, and the cached name t3cats resolves to its stored URL.
            says(g.run("/videoPlace ~1 ~ ~-2 EAST 1 1 t3cats", "tick 3"), "anchor placed at 11, 70, -7");
            a = g.clientAnchor(11, 70, -7);
            assertEquals(Direction.EAST, a.getFacing());
            assertEquals("http://127.0.0.1:1/cats.mp4", a.getUrl());

            // The prefix is 19 characters, so the URL is 19 + 300 = 319 characters, over the 256
            // limit named in the reply.
            String longUrl = "http://127.0.0.1:1/" + "a".repeat(300);
            says(g.run("/videoPlace 5 63 0 south 1 1 " + longUrl, "tick 3"), "url too long (max 256)");
            assertNull(g.serverAnchor(5, 63, 0));

            // A bare word that is neither an http(s) URL nor a registered cache name is refused,
            // and no block is placed.
            says(g.run("/videoPlace 6 64 0 north 1 1 nosuchname"),
                    "url 은 http(s):// 로 시작하거나 /videoCache add 로 등록된 이름이어야 합니다: nosuchname");
            assertNull(g.serverAnchor(6, 64, 0));
        }
    }

    @Test // delete clears the block on both sides and the client's unload stops playback
    void deleteRemovesAnchorAndStopsPlayback() {
        try (TestGame g = TestGame.start("delete")) {
            BlockPos p = new BlockPos(4, 64, 0);
            g.run("/videoPlace 4 64 0 north 1 1 http://127.0.0.1:1/x.mp4", "tick 3");
            // Placement alone starts client playback for that position, so its later absence shows
            // that deletion stopped it.
            assertTrue(VideoPlayback.activePositions().contains(p));
            says(g.run("/videoDelete 4 64 0", "tick 2"), "anchor deleted at 4, 64, 0");
            // Both worlds are checked because the removal has to reach the client before the
            // client's unload can stop playback.
            assertEquals(Blocks.AIR, g.game.server().overworld().getBlockState(p).getBlock());
            assertEquals(Blocks.AIR, g.game.client().level.getBlockState(p).getBlock());
            assertFalse(VideoPlayback.activePositions().contains(p));
            // A second delete at the now empty position reports that no anchor is there.
            says(g.run("/videoDelete 4 64 0"), "no anchor at that position");
        }
    }

    @Test // on/off/true/false in any case set the flag and sync it; other words are refused
    void muteSetsFlagOnClient() {
        try (TestGame g = TestGame.start("mute")) {
            g.run("/videoPlace 3 64 0 north 1 1 http://127.0.0.1:1/m.mp4", "tick 3");
            String[] words = {"ON", "off", "True", "FALSE"};
            // Even indices (ON, True) expect muted and odd ones (off, FALSE) expect unmuted, so
            // each step flips the flag and both directions are checked in mixed case.
            for (int i = 0; i < 4; i++) {
                boolean on = i % 2 == 0;
                says(g.run("/videoMute 3 64 0 " + words[i], "tick 3"), on ? "anchor muted" : "anchor unmuted");
                assertEquals(on, g.clientAnchor(3, 64, 0).isMuted(), words[i]);
            }
            says(g.run("/videoMute 3 64 0 yes"), "state must be on/off");
            says(g.run("/videoMute 5 64 0 on"), "no anchor at that position");
            // The last accepted word was FALSE, so the flag must still be off: the refused "yes"
            // and the mute aimed at an empty position changed nothing.
            assertFalse(g.serverAnchor(3, 64, 0).isMuted());
        }
    }

    @Test // bad facing, size, height and missing permission place or change nothing
    void argumentAndPermissionFailures() {
        try (TestGame g = TestGame.start("fail")) {
            // The URL carries its own leading space so it can be appended straight after the
            // height argument.
            String url = " http://127.0.0.1:1/f.mp4";
            says(g.run("/videoPlace 7 64 0 sideways 1 1" + url), "facing must be north/south/east/west/up/down");
            // Width and height must lie in 1 to 32; 0 and 33 each fall one step outside an end of
            // that range.
            says(g.run("/videoPlace 7 64 0 north 0 1" + url), "0 is below the lowest allowed, 1");
            says(g.run("/videoPlace 7 64 0 north 1 33" + url), "33 is above the highest allowed, 32");
            // Y 320 lies beyond the build height, so this position is refused before any block is
            // set.
            says(g.run("/videoPlace 7 320 0 north 1 1" + url), "position 7, 320, 0 is outside the build height");
            assertNull(g.serverAnchor(7, 64, 0));

            // An anchor is placed while the player still has permission, so the later delete and
            // mute have a real target.
            g.run("/videoPlace 8 64 0 north 1 1" + url);
            // At permission level 0 the commands are not offered to the player at all, so each one
            // reports an unknown command rather than a permission error.
            g.game.serverPlayer().setPermissionLevel(0);
            for (String c : List.of("/videoPlace 9 64 0 north 1 1" + url, "/videoDelete 8 64 0", "/videoMute 8 64 0 on"))
                says(g.run(c), "no such command here");
            // Neither the refused place nor the refused mute changed the world.
            assertNull(g.serverAnchor(9, 64, 0));
            assertFalse(g.serverAnchor(8, 64, 0).isMuted());
        }
    }
}
