// Stand-in for Minecraft (stubs/): a texture from a NativeImage; upload() copies its pixels as the GPU would.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

import org.lwjgl.system.MemoryUtil;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;
    private byte[] uploaded;
    private int uploadedWidth;
    private int uploadedHeight;

    /**
     * Nothing is uploaded until upload(); Minecraft uploads on construction.
     */
    public DynamicTexture(Supplier<String> label, NativeImage image) {
        this.pixels = image;
    }

    public NativeImage getPixels() { return pixels; }

    public void upload() {
        int w = pixels.getWidth(), h = pixels.getHeight();
        byte[] copy = new byte[w * h * 4];
        MemoryUtil.memByteBuffer(pixels.getPointer(), copy.length).get(copy);
        uploaded = copy;
        uploadedWidth = w;
        uploadedHeight = h;
    }

    /** RGBA bytes of the last upload, or null before the first. */
    public byte[] uploadedPixels() { return uploaded; }
    public int uploadedWidth() { return uploadedWidth; }
    public int uploadedHeight() { return uploadedHeight; }

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
    }
}
