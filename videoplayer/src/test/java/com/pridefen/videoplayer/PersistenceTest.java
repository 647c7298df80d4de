/*
 * Checks that an anchor's settings survive saving and reloading a world. Each test sets up an
 * anchor, leaves the game, then starts a new game in the same directory and reads the anchor on
 * the server and the client. fields gathers the eight settings in a fixed order so one list
 * comparison covers them all.
 */
package com.pridefen.videoplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pridefen.videoplayer.block.VideoAnchorBlockEntity;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

class PersistenceTest {
    private static List<Object> fields(VideoAnchorBlockEntity a) {
        return List.of(a.getUrl(), a.getWidth(), a.getHeight(), a.getFacing(), a.isLoop(), a.getVolume(), a.isMuted(), a.isAutoplay());
    }

    // Every field set in the configurator survives quit and restart, on the server and the joining client.
    @Test
    void roundTripKeepsEveryField() {
        String url = "http://127.0.0.1:1/t7-round.mp4";
        // The typed fields replace the placed 2x2 size with 3 and 4, and the slider gives 0.25.
        // After the three clicks, loop is false, mute is true and autoplay is false.
        List<Object> want = List.of(url, 3, 4, Direction.EAST, false, 0.25f, true, false);
        Path dir;
        try (TestGame g = TestGame.start("t7-round")) {
            dir = g.game.gameDir();
            // The stick opens the configurator; after three ticks the screen takes the typing,
            // sliding and clicks, and the final ticks let the save reach the server.
            g.run("/videoPlace 0 64 2 east 2 2 " + url, "/videoStick", "use 0 64 1 south", "tick 3", "type 1 3", "type 2 4",
                    "slide 3 0.25", "click Loop", "click Mute", "click Autoplay", "click Save", "tick 3");
            assertEquals(want, fields(g.serverAnchor(0, 64, 2)));
        }
        try (TestGame g = TestGame.startIn(dir)) {
            assertEquals(want, fields(g.serverAnchor(0, 64, 2)));
            assertEquals(want, fields(g.clientAnchor(0, 64, 2)));
            // Autoplay is off, so after the restart nothing is drawn.
            assertEquals(List.of("[frame] none"), g.run("tick 1", "frame " + dir.resolve("f")));
        }
    }

    // A client joining a saved world gets the anchor's config (getUpdateTag) and draws its 2x2 panel.
    @Test
    void joiningClientGetsAnchorConfigAndDrawsIt() {
        String url = "http://127.0.0.1:1/t7-join.mp4";
        Path dir;
        try (TestGame g = TestGame.start("t7-join")) {
            dir = g.game.gameDir();
            g.run("/videoPlace 0 64 2 south 2 2 " + url, "/videoMute 0 64 2 on", "quit");
        }
        try (TestGame g = TestGame.startIn(dir)) {
            VideoAnchorBlockEntity a = g.clientAnchor(0, 64, 2);
            assertEquals(List.of(url, 2, 2, Direction.SOUTH, true), List.of(a.getUrl(), a.getWidth(), a.getHeight(), a.getFacing(), a.isMuted()));
            List<String> out = g.run("tick 1", "frame " + dir.resolve("f"));
            // A south-facing 2x2 panel at 0, 64, 2 spans x 0 to 2 and y 64 to 66, drawn at z 2.02
            // just off the block face.
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[frame] 0 ")
                    && l.endsWith(" 0.00,64.00,2.02 2.00,64.00,2.02 2.00,66.00,2.02 0.00,66.00,2.02")), out.toString());
        }
    }
}
