/*
 * Builds a short mp4 of one solid colour and returns its bytes. JavaCV is reached only by
 * reflection, so its classes must be on the runtime class path, and any failure comes out as the
 * thrown Exception. The recorder writes to a temp file, gets its settings, and is started. One BGR
 * frame is filled and recorded frames times. The recorder is then stopped and released, and the
 * file is read and deleted.
 */
package com.pridefen.videoplayer;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

/** Records a short video in one solid colour with JavaCV (loaded by name, as the mod loads it). */
public final class VideoFixture {
    private VideoFixture() {}

    /** mp4 / mpeg4, 10 fps, the given number of frames of colour (r, g, b). */
    public static byte[] solidColour(int width, int height, int frames, int r, int g, int b) throws Exception {
        Path file = Files.createTempFile("solid", ".mp4");
        Class<?> recorderClass = Class.forName("org.bytedeco.javacv.FFmpegFrameRecorder");
        Class<?> frameClass = Class.forName("org.bytedeco.javacv.Frame");
        // The last argument is the audio channel count; 0 gives a video-only file.
        Object recorder = recorderClass.getConstructor(String.class, int.class, int.class, int.class)
                .newInstance(file.toString(), width, height, 0);
        recorderClass.getMethod("setFormat", String.class).invoke(recorder, "mp4");
        recorderClass.getMethod("setVideoCodecName", String.class).invoke(recorder, "mpeg4");
        recorderClass.getMethod("setFrameRate", double.class).invoke(recorder, 10.0);
        recorderClass.getMethod("setPixelFormat", int.class).invoke(recorder, 0); // YUV420P
        // start opens the output with the settings made above, so they must all come first.
        recorderClass.getMethod("start").invoke(recorder);
        Object frame = frameClass.getConstructor(int.class, int.class, int.class, int.class)
                .newInstance(width, height, 8, 3); // DEPTH_UBYTE, BGR
        // image holds one buffer per plane; a packed BGR frame keeps all its pixels in the first.
        ByteBuffer pixels = (ByteBuffer) ((Object[]) frameClass.getField("image").get(frame))[0];
        // A row may be padded past width * 3, so offsets step by the stride. For example, with
        // stride 192, pixel (2, 1) starts at 192 + 6 = 198.
        int stride = frameClass.getField("imageStride").getInt(frame);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int o = y * stride + x * 3;
                // Blue, green, red is the BGR order; the casts keep only the low 8 bits, so colour
                // values above 127 still land correctly.
                pixels.put(o, (byte) b);
                pixels.put(o + 1, (byte) g);
                pixels.put(o + 2, (byte) r);
            }
        }
        // The one frame is recorded again each time; at 10 fps, 20 frames make 2 seconds.
        for (int i = 0; i < frames; i++) {
            recorderClass.getMethod("record", frameClass, int.class).invoke(recorder, frame, 3); // AV_PIX_FMT_BGR24
        }
        recorderClass.getMethod("stop").invoke(recorder);
        recorderClass.getMethod("release").invoke(recorder);
        // The file is read only after stop and release, once the recorder has finished writing it.
        byte[] bytes = Files.readAllBytes(file);
        Files.delete(file);
        return bytes;
    }
}
