// Stand-in for Fabric API (stubs/): fired at the start of each frame's main level render.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelRenderEvents {
    private LevelRenderEvents() {}

    public static final Event<StartMain> START_MAIN = new Event<>();

    @FunctionalInterface
    public interface StartMain {
        void startMain(LevelTerrainRenderContext context);
    }
}
