// Stand-in for Minecraft (stubs/): w*h RGBA pixels in native memory.
package com.mojang.blaze3d.platform;

import org.lwjgl.system.MemoryUtil;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private long pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        long size = (long) width * height * 4L;
        this.pixels = useCalloc ? MemoryUtil.nmemCalloc(1, size) : MemoryUtil.nmemAlloc(size);
        if (pixels == 0) throw new IllegalStateException("could not allocate " + size + " bytes");
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public long getPointer() {
        if (pixels == 0) throw new IllegalStateException("the image was closed");
        return pixels;
    }

    /** The int is stored in native order, so its bytes in memory read R, G, B, A. */
    public void setPixelABGR(int x, int y, int abgr) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of " + width + "x" + height);
        }
        MemoryUtil.memPutInt(getPointer() + ((long) x + (long) y * width) * 4L, abgr);
    }

    @Override
    public void close() {
        if (pixels != 0) MemoryUtil.nmemFree(pixels);
        pixels = 0;
    }
}
