// Stand-in for Minecraft (stubs/): the overlay value meaning "no hurt or white flash".
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;
}
