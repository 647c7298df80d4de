// Stand-in for Minecraft (stubs/): the client: its player, level, options, screen, textures and task queue.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Minecraft {
    public static final int SCREEN_WIDTH = 427;
    public static final int SCREEN_HEIGHT = 240;

    private static volatile Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public volatile LocalPlayer player;
    public volatile ClientLevel level;
    public Screen screen;
    private final TextureManager textureManager = new TextureManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    /** Null until the client exists. */
    public static Minecraft getInstance() { return instance; }

    /** Forgets the client, as when the game stops. */
    public static void clearInstance() { instance = null; }

    /** Queues a task for the next client tick; safe from any thread. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the tasks queued before this call. */
    public void runTasks() {
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
    }

    /** Closes the open screen and opens the new one (null: none). */
    public void setScreen(Screen next) {
        Screen old = screen;
        screen = next;
        if (old != null && old != next) old.removed();
        // Screens always get a fixed 427x240 size, while Minecraft passes the scaled window size.
        if (next != null) next.init(this, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    public TextureManager getTextureManager() { return textureManager; }
}
