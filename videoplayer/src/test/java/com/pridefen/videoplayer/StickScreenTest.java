/*
 * These tests drive a game through console lines. placed() runs /videoStick and uses the stick on
 * the top face of (0, 63, 0), which puts an anchor at (0, 64, 0) and opens its screen. Each test
 * then types into screen fields by index and clicks buttons by label. It ticks so the save or
 * delete reaches the server and syncs back, then checks the anchor on both sides through
 * clientAnchor and serverAnchor. try-with-resources quits each game.
 */
package com.pridefen.videoplayer;

import static org.junit.jupiter.api.Assertions.*;

import com.pridefen.videoplayer.block.VideoAnchorBlockEntity;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class StickScreenTest {
    /**
     * The screen dump is a title line, then one line per widget with its index, kind and label or
     * value; "type N" addresses these indices, so field 0 is the URL, 1 the width and 2 the
     * height.
     */
    static final List<String> DEFAULTS = List.of("[screen] Video Anchor", "[screen] 0 EditBox ", "[screen] 1 EditBox 1",
            "[screen] 2 EditBox 1", "[screen] 3 Slider Volume: 50", "[screen] 4 Checkbox Loop true",
            "[screen] 5 Checkbox Mute false", "[screen] 6 Checkbox Autoplay true", "[screen] 7 Button Save",
            "[screen] 8 Button Cancel", "[screen] 9 Button Delete");

    /**
     * The name only labels the fresh game dir; the two ticks let the placement and the screen
     * opening happen before a test types into it.
     */
    static TestGame placed(String name) {
        TestGame t = TestGame.start(name);
        assertTrue(t.run("/videoStick", "use 0 63 0 up", "tick 2").contains("[use] SUCCESS"));
        return t;
    }

    @Test // place an anchor, see the defaults, save, reopen with the saved values; Cancel and a solid neighbour change nothing
    void placeAndSave() {
        try (TestGame t = placed("place")) {
            assertEquals(DEFAULTS, t.run("screen"));
            // Three ticks give the save time to reach the server and come back to the client
            // anchor; the saved width is 32, not the typed 40.
            t.run("type 0 http://127.0.0.1:1/b.mp4", "type 1 40", "click Mute", "click Save", "tick 3");
            VideoAnchorBlockEntity a = t.clientAnchor(0, 64, 0);
            assertEquals("http://127.0.0.1:1/b.mp4", a.getUrl());
            assertEquals(32, a.getWidth());
            assertTrue(a.isMuted());
            assertEquals(Direction.UP, a.getFacing());
            // Saving closes the screen.
            assertEquals(List.of("[screen] none"), t.run("screen"));
            // Using the stick on the same face again reopens the screen with the stored values
            // rather than the defaults.
            List<String> out = t.run("use 0 63 0 up", "tick 2", "screen");
            assertTrue(out.containsAll(List.of("[use] SUCCESS", "[screen] 0 EditBox http://127.0.0.1:1/b.mp4",
                    "[screen] 1 EditBox 32", "[screen] 5 Checkbox Mute true")), out::toString);
            // The 5 typed before Cancel is dropped on both sides.
            t.run("type 1 5", "click Cancel", "tick 3");
            assertEquals(List.of("[screen] none"), t.run("screen"));
            assertEquals(32, t.clientAnchor(0, 64, 0).getWidth());
            assertEquals(32, t.serverAnchor(0, 64, 0).getWidth());
            // The bottom face of the anchor lies against the solid block at (0, 63, 0), so the use
            // passes, opens nothing and keeps the anchor.
            assertEquals(List.of("[use] PASS"), t.run("use 0 64 0 down", "tick 2"));
            assertEquals(List.of("[screen] none"), t.run("screen"));
            assertNotNull(t.serverAnchor(0, 64, 0));
        }
    }

    @Test // Delete button and left-click remove the anchor; sneaking takes the neighbour first; no anchor or no stick PASS
    void deleteByButtonAndLeftClick() {
        try (TestGame t = placed("delete")) {
            t.run("click Delete", "tick 3");
            assertNull(t.serverAnchor(0, 64, 0));
            assertNull(t.clientAnchor(0, 64, 0));
            assertEquals(List.of("[screen] none"), t.run("screen"));
            // Cancel closes the reopened screen so that the next attack is not made with a screen
            // open.
            t.run("use 0 63 0 up", "tick 2", "click Cancel");
            assertEquals(List.of("[attack] SUCCESS"), t.run("attack 0 64 0 up", "tick 3"));
            assertNull(t.serverAnchor(0, 64, 0));
            assertNull(t.clientAnchor(0, 64, 0));
            // With the anchor gone, the same left-click has nothing to remove.
            assertEquals(List.of("[attack] PASS"), t.run("attack 0 64 0 up"));
            // This places anchors at (0, 64, 0) and on top of it at (0, 65, 0).
            t.run("use 0 63 0 up", "use 0 64 0 up", "tick 3", "click Cancel");
            // A sneaking attack on (0, 64, 0) removes the neighbour on the clicked face, (0, 65,
            // 0), and leaves the clicked anchor.
            assertEquals(List.of("[attack] SUCCESS"), t.run("attack 0 64 0 up sneak", "tick 3"));
            assertNull(t.clientAnchor(0, 65, 0));
            assertNotNull(t.clientAnchor(0, 64, 0));
            // Emptying slot 0 takes the stick out of the hand.
            t.game.serverPlayer().getInventory().setItem(0, ItemStack.EMPTY);
            assertEquals(List.of("[attack] PASS"), t.run("attack 0 64 0 up", "tick 3"));
            assertNotNull(t.serverAnchor(0, 64, 0));
        }
    }

    @Test // a non-operator in survival can neither save nor delete; in creative only within 8 blocks
    void withoutPermissionNothingChanges() {
        try (TestGame t = placed("perm")) {
            t.game.serverPlayer().setPermissionLevel(0);
            t.game.serverPlayer().setCreative(false);
            // The screen from placed() is still open; the save is ignored, so the URL stays empty
            // on both sides.
            t.run("type 0 http://127.0.0.1:1/p.mp4", "click Save", "tick 3");
            assertEquals("", t.serverAnchor(0, 64, 0).getUrl());
            assertEquals("", t.clientAnchor(0, 64, 0).getUrl());
            t.run("use 0 63 0 up", "tick 2", "click Delete", "tick 3");
            assertNotNull(t.serverAnchor(0, 64, 0));
            t.game.serverPlayer().setCreative(true);
            t.run("use 0 63 0 up", "tick 2", "type 0 http://127.0.0.1:1/p.mp4", "click Save", "tick 3");
            assertEquals("http://127.0.0.1:1/p.mp4", t.clientAnchor(0, 64, 0).getUrl());
            t.run("use 0 63 0 up", "tick 2");
            // At x 20.5 the player is about 20 blocks from the anchor, beyond the 8-block reach.
            // The screen was opened before the move, so only the distance check can reject the
            // save.
            t.game.movePlayer(20.5, 64, 0.5);
            t.run("type 0 http://127.0.0.1:1/q.mp4", "click Save", "tick 3");
            assertEquals("http://127.0.0.1:1/p.mp4", t.serverAnchor(0, 64, 0).getUrl());
        }
    }

    @Test // width and height below 1 are saved as 1
    void clamping() {
        try (TestGame t = placed("clamp")) {
            // Width 0 and height -5 are both raised to 1.
            t.run("type 1 0", "type 2 -5", "click Save", "tick 3");
            VideoAnchorBlockEntity a = t.clientAnchor(0, 64, 0);
            assertEquals(1, a.getWidth());
            assertEquals(1, a.getHeight());
        }
    }

    @Test // a cache name in the URL field is saved as its URL; an unknown name as no URL
    void cacheNameResolved() {
        try (TestGame t = placed("cache")) {
            // Registers clipA in the cache so the URL field can refer to it by name.
            t.run("/videoCache add clipA http://127.0.0.1:1/c.mp4");
            t.run("type 0 clipA", "click Save", "tick 3");
            assertEquals("http://127.0.0.1:1/c.mp4", t.clientAnchor(0, 64, 0).getUrl());
            // The unknown name overwrites the earlier cached URL with an empty one.
            t.run("use 0 63 0 up", "tick 2", "type 0 nosuch", "click Save", "tick 3");
            assertEquals("", t.serverAnchor(0, 64, 0).getUrl());
        }
    }
}
