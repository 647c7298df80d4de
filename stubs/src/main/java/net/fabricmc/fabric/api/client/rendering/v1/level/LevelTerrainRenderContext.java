// Stand-in for Fabric API (stubs/): what the level render events are handed.
package net.fabricmc.fabric.api.client.rendering.v1.level;

public interface LevelTerrainRenderContext {
}
