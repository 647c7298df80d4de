package com.pridefen.videoplayer;

import com.pridefen.videoplayer.block.VideoAnchorBlockEntity;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

import standin.Game;

/**
 * Starts the game as the start command does (fabric.mod.json, both entrypoints) in a game dir
 * of its own under target/, and drives it with console lines.
 */
public final class TestGame implements AutoCloseable {
    public final Game game;

    private TestGame(Game game) { this.game = game; }

    /** A fresh game dir for this test. */
    public static Path newDir(String name) {
        // The nanoTime suffix gives each start its own directory even when tests reuse a name. The
        // test.dir property replaces the base "target".
        return Path.of(System.getProperty("test.dir", "target"), "games", name + "-" + System.nanoTime()).toAbsolutePath();
    }

    public static TestGame start(String name) { return startIn(newDir(name)); }

    public static TestGame startIn(Path dir) { return new TestGame(Game.start(dir, System.out)); }

    /** Runs console lines in order; returns everything printed meanwhile. */
    public List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        // No ticks run between lines unless a "tick" line asks for them.
        for (String line : lines) out.addAll(game.run(line));
        return out;
    }

    /** Ticks until a printed line contains the text, for at most maxTicks; returns all printed. */
    public List<String> tickUntil(String text, int maxTicks) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < maxTicks; i++) {
            // Ticks one at a time so it stops on the first tick whose output has the text. If the
            // text never appears it returns after maxTicks without failing, so callers must
            // assert.
            out.addAll(game.ticks(1));
            if (out.stream().anyMatch(l -> l.contains(text))) break;
        }
        return out;
    }

    public VideoAnchorBlockEntity clientAnchor(int x, int y, int z) {
        // Null when the position holds no block entity or another kind.
        return game.client().level.getBlockEntity(new BlockPos(x, y, z)) instanceof VideoAnchorBlockEntity a ? a : null;
    }

    public VideoAnchorBlockEntity serverAnchor(int x, int y, int z) {
        return game.server().overworld().getBlockEntity(new BlockPos(x, y, z)) instanceof VideoAnchorBlockEntity a ? a : null;
    }

    @Override
    public void close() {
        // The check lets close run after a test has already stopped the game.
        if (!game.isStopped()) game.quit();
    }
}
