// Stand-in for Minecraft (stubs/): the camera of the frame being drawn.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
