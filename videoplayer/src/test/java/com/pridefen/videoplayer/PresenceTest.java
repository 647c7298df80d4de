package com.pridefen.videoplayer;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PresenceTest {
    static final String GET = "/scoreboard players get ";

    // With the objective in place, #server and the player (by its hello) both score 1.
    @Test
    void serverAndPlayerScore() {
        try (TestGame g = TestGame.start("presence")) {
            // The 110 ticks give the player's hello time to be resent after the objective exists.
            // Without them only #server scores, as the next test shows.
            g.run("/scoreboard objectives add mq_video_mod dummy", "tick 110");
            assertTrue(g.run(GET + "#server mq_video_mod").contains("[chat] score of #server in mq_video_mod: 1"));
            assertTrue(g.run(GET + "Player mq_video_mod").contains("[chat] score of Player in mq_video_mod: 1"));
        }
    }

    // The join hello lands before the objective exists: it is dropped, so only #server scores until the resend.
    @Test
    void helloBeforeObjectiveIsDropped() {
        try (TestGame g = TestGame.start("early-hello")) {
            // Before the objective exists no score at all is reported.
            assertFalse(g.run("tick 3", GET + "#server mq_video_mod").toString().contains("score of"));
            g.run("/scoreboard objectives add mq_video_mod dummy");
            assertTrue(g.run(GET + "#server mq_video_mod").contains("[chat] score of #server in mq_video_mod: 1"));
            // No ticks run after the objective is added, so the resend has not happened yet.
            assertEquals("[[chat] Player has no score in mq_video_mod]", g.run(GET + "Player mq_video_mod").toString());
        }
    }
}
