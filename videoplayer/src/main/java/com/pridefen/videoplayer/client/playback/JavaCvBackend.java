package com.pridefen.videoplayer.client.playback;

import com.pridefen.videoplayer.VideoPlayerMod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.system.MemoryUtil;

/**
 * Direct-decode backend using JavaCV's {@code FFmpegFrameGrabber} (accessed via
 * reflection) to get raw RGBA bytes.
 *
 * <p>The grabber runs on a worker thread started from {@link #play}. Decoded
 * frames are placed in a small ring buffer and handed out through
 * {@link #consumeFrame}. Audio frames are drained in the same loop via
 * {@code javax.sound.sampled} with a software gain multiplier.
 *
 * <p>If JavaCV classes aren't on the classpath, the worker logs a warning and
 * exits immediately — the caller still sees {@link #isReady()} == false.
 */
@Environment(EnvType.CLIENT)
public class JavaCvBackend implements VideoBackend {
    private static final String GRABBER_CLASS = "org.bytedeco.javacv.FFmpegFrameGrabber";
    private static final String FRAME_CLASS = "org.bytedeco.javacv.Frame";
    private static final int AV_SAMPLE_FMT_S16 = 1;
    /** FFmpeg's AV_PIX_FMT_RGBA: four bytes per pixel. */
    private static final int AV_PIX_FMT_RGBA = 26;

    private final Object lock = new Object();
    /** The current decode thread; a worker that finds another here was replaced and stops. */
    private volatile Thread worker;
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final AtomicBoolean paused = new AtomicBoolean(false);

    /**
     * Ring depth for decoded RGBA frames. The ring gives the consumer some
     * slack against decoder timing. The producer drops the oldest slot when
     * the ring is full.
     */
    private static final int FRAME_RING_SLOTS = 4;
    private final Object frameLock = new Object();
    private final ByteBuffer[] ringBufs = new ByteBuffer[FRAME_RING_SLOTS];
    private final int[] ringBytes = new int[FRAME_RING_SLOTS];
    private int ringHead = 0;   // next slot to read
    private int ringTail = 0;   // next slot to write
    private int ringCount = 0;

    private final AtomicLong producedFrames = new AtomicLong();
    private final AtomicLong consumedFrames = new AtomicLong();
    private final AtomicLong droppedFrames = new AtomicLong();

    private volatile int width = 0;
    private volatile int height = 0;
    private volatile float gain = 1.0f;
    private volatile boolean loop = true;
    private volatile boolean ready = false;
    private volatile boolean closed = false;
    private volatile SourceDataLine audioLine;

    /** Current grabber reference; cleared when the decode loop ends. */
    private volatile Object grabberHandle;

    @Override
    public void play(String url, boolean loop) {
        if (url == null || url.isEmpty()) return;
        this.loop = loop;
        synchronized (lock) {
            stopWorker();
            running.set(true);
            paused.set(false);
            worker = new Thread(() -> runLoop(url), VideoPlayerMod.MOD_ID + "-decode");
            worker.setDaemon(true);
            worker.start();
        }
    }

    @Override public void pause() { paused.set(true); }
    @Override public void resume() { paused.set(false); }
    @Override public void setVolume(float g) { this.gain = Math.max(0f, Math.min(1f, g)); }
    @Override public boolean isReady() { return ready; }
    @Override public int videoWidth()  { return width; }
    @Override public int videoHeight() { return height; }

    @Override
    public boolean consumeFrame(long dstAddr, long maxBytes) {
        synchronized (frameLock) {
            if (ringCount <= 0) return false;
            int idx = ringHead;
            int n = ringBytes[idx];
            ByteBuffer buf = ringBufs[idx];
            // The slot is released before the size check, so a frame too large for the caller's
            // buffer is discarded rather than retried.
            ringHead = (idx + 1) % FRAME_RING_SLOTS;
            ringCount--;
            // A frame larger than maxBytes would overrun the destination, so it is refused and
            // returns false.
            if (buf == null || n <= 0 || n > maxBytes) return false;
            MemoryUtil.memCopy(MemoryUtil.memAddress(buf), dstAddr, n);
            consumedFrames.incrementAndGet();
            return true;
        }
    }

    @Override
    public void close() {
        // Set before stopping the worker so the decode loop and producer lock both see closed and
        // stop writing into the ring.
        closed = true;
        stopWorker();
        // Clearing under frameLock pairs with the producer's re-check, so no copy lands in a slot
        // after it is nulled.
        synchronized (frameLock) {
            for (int i = 0; i < FRAME_RING_SLOTS; i++) {
                ringBufs[i] = null;
                ringBytes[i] = 0;
            }
            ringCount = 0;
            ringTail = 0;
            ringHead = 0;
        }
    }

    // ── internal ────────────────────────────────────────────────────────────

    private void stopWorker() {
        running.set(false);
        // Stop/flush the audio line so a blocked write returns fast, then
        // interrupt the thread to unwind from any Thread.sleep.
        SourceDataLine line = audioLine;
        if (line != null) {
            try { line.stop(); } catch (Throwable ignored) {}
            try { line.flush(); } catch (Throwable ignored) {}
        }
        // The field is cleared before join so a concurrent play() never joins the same thread
        // twice.
        Thread t = worker;
        worker = null;
        if (t != null) {
            t.interrupt();
            // Waits at most 2 s; a worker stuck inside native grab() keeps running until that call
            // returns.
            try { t.join(2000); }
            catch (InterruptedException ie) { Thread.currentThread().interrupt(); }
            if (t.isAlive()) {
                VideoPlayerMod.LOG.warn("[{}] decoder did not exit within 2 s of stop; orphaning until next grab() returns", VideoPlayerMod.MOD_ID);
            }
        }
        // Cleared here as well as in the worker's finally, so isReady() is false as soon as stop
        // is requested.
        ready = false;
    }

    private void runLoop(String url) {
        Object grabber = null;
        SourceDataLine localAudioLine = null;
        try {
            Class<?> grabberCls = Class.forName(GRABBER_CLASS);
            grabber = grabberCls.getConstructor(String.class).newInstance(url);
            // Published before start() so the handle is visible while the stream is being opened.
            grabberHandle = grabber;

            Method start = grabberCls.getMethod("start");
            Method stop = grabberCls.getMethod("stop");
            Method grab = grabberCls.getMethod("grab");
            Method getW = grabberCls.getMethod("getImageWidth");
            Method getH = grabberCls.getMethod("getImageHeight");
            Method getSampleRate = grabberCls.getMethod("getSampleRate");
            Method getAudioChannels = grabberCls.getMethod("getAudioChannels");
            Method setOpt = grabberCls.getMethod("setOption", String.class, String.class);
            Method setSampleFormat = grabberCls.getMethod("setSampleFormat", int.class);
            Method setPixelFormat = grabberCls.getMethod("setPixelFormat", int.class);

            // ── Network options ─────────────────────────────────────────────
            // Timeouts (µs) so stalled reads surface as errors instead of
            // blocking grab() indefinitely.
            try { setOpt.invoke(grabber, "rw_timeout", "3000000"); }   // μs
                catch (Throwable ignored) {}
            // 3000000 µs = 3 s, matching rw_timeout, bounds connection setup and reads.
            try { setOpt.invoke(grabber, "timeout", "3000000"); }
                catch (Throwable ignored) {}
            // Ask libavformat to retry dropped connections.
            try { setOpt.invoke(grabber, "reconnect", "1"); }
                catch (Throwable ignored) {}
            try { setOpt.invoke(grabber, "reconnect_streamed", "1"); }
                catch (Throwable ignored) {}
            try { setOpt.invoke(grabber, "reconnect_at_eof", "1"); }
                catch (Throwable ignored) {}
            // Seconds, not microseconds: reconnect backoff is capped at 2 s.
            try { setOpt.invoke(grabber, "reconnect_delay_max", "2"); }
                catch (Throwable ignored) {}
            // 1 MiB read-ahead buffer.
            try { setOpt.invoke(grabber, "buffer_size", "1048576"); }
                catch (Throwable ignored) {}
            // Bounded probe window (8 MiB / 2 s) so opening returns quickly.
            try { setOpt.invoke(grabber, "probesize", "8388608"); }
                catch (Throwable ignored) {}
            try { setOpt.invoke(grabber, "analyzeduration", "2000000"); }
                catch (Throwable ignored) {}
            // 500000 µs = 0.5 s maximum demux delay.
            try { setOpt.invoke(grabber, "max_delay", "500000"); }
                catch (Throwable ignored) {}
            // Generate missing presentation timestamps.
            try { setOpt.invoke(grabber, "fflags", "+genpts"); }
                catch (Throwable ignored) {}
            // Identify the client with a fixed User-Agent.
            try { setOpt.invoke(grabber, "user_agent",
                "video_player/video_player"); }
                catch (Throwable ignored) {}

            // Ask for S16 interleaved PCM + RGBA frames directly from FFmpeg,
            // so no conversion is needed on the Java side.
            try { setSampleFormat.invoke(grabber, AV_SAMPLE_FMT_S16); }
                catch (Throwable ignored) { /* method may be absent in older builds */ }
            try { setPixelFormat.invoke(grabber, AV_PIX_FMT_RGBA); }
                catch (Throwable ignored) { /* method may be absent in older builds */ }

            // Options and formats must be set before start(), which opens the stream and fixes
            // them.
            start.invoke(grabber);
            // A worker replaced while opening leaves the shared size, ready flag and line alone.
            if (worker != Thread.currentThread()) return;

            width = ((Number) getW.invoke(grabber)).intValue();
            height = ((Number) getH.invoke(grabber)).intValue();
            // Audio-only sources leave width or height at 0, so ready stays false while audio
            // still plays.
            ready = (width > 0 && height > 0);
            int sampleRate = safeInt(getSampleRate, grabber);
            int audioChannels = safeInt(getAudioChannels, grabber);
            // Null when the source has no audio or no sink exists; the loop then paces itself with
            // a sleep instead.
            localAudioLine = openLine(sampleRate, audioChannels);
            audioLine = localAudioLine;
            double srcFrameRate = 0;
            try { srcFrameRate = ((Number) grabberCls.getMethod("getFrameRate").invoke(grabber)).doubleValue(); } catch (Throwable ignored) {}
            VideoPlayerMod.LOG.info("[{}] decoder started: {}x{} @ {} fps, audio {} Hz x{}, ring={} slots",
                VideoPlayerMod.MOD_ID, width, height, String.format("%.2f", srcFrameRate), sampleRate, audioChannels, FRAME_RING_SLOTS);

            // Frame fields used per grab() iteration — reflected once to save
            // reflection overhead in the hot loop.
            Class<?> frameCls = Class.forName(FRAME_CLASS);
            Field imageField = frameCls.getField("image");
            Field samplesField = frameCls.getField("samples");

            long statsLastNs = System.nanoTime();
            long lastProd = 0, lastCons = 0, lastDrop = 0;
            // Checked every iteration so stopWorker(), close() or a newer play() ends decode within
            // one grab.
            while (running.get() && !closed && worker == Thread.currentThread()) {
                if (paused.get()) {
                    // Paused polling at 20 ms intervals; the interrupt from stopWorker() wakes it
                    // early.
                    Thread.sleep(20);
                    continue;
                }
                Object frame;
                try {
                    frame = grab.invoke(grabber);
                } catch (Throwable t) {
                    // Errors while stopping are expected; only rethrow while
                    // playback is still meant to be running.
                    if (!running.get() || closed) break;
                    // Rethrown failures reach the Throwable handler, which logs and ends the
                    // worker.
                    throw t;
                }
                // A null frame means end of stream; looping restarts the grabber rather than
                // seeking.
                if (frame == null) {
                    if (!loop || !running.get() || closed) break;
                    // Restart failures are ignored; a failing grab() on the next pass then ends
                    // the loop.
                    try { stop.invoke(grabber); } catch (Throwable ignored) {}
                    try { start.invoke(grabber); } catch (Throwable ignored) {}
                    continue;
                }

                // Audio drained to the SourceDataLine.
                if (samplesField.get(frame) instanceof Object[] sampArr && sampArr.length > 0 && localAudioLine != null) {
                    writeAudio(localAudioLine, sampArr, gain);
                }

                // Video frame: Frame.image[0] holds the RGBA bytes; remaining()
                // gives the readable byte count.
                if (imageField.get(frame) instanceof Object[] imgArr && imgArr.length > 0
                        && imgArr[0] instanceof ByteBuffer src) {
                    int need = src.remaining();
                    // Expected RGBA bytes, e.g. 1280x720x4 = 3686400; int math can overflow only
                    // for huge dimensions.
                    int expected = width * height * 4;
                    // Skip frames whose size doesn't fit, rather than doing a
                    // native memCopy with a bad size.
                    if (need > src.capacity()) {
                        VideoPlayerMod.LOG.warn("[{}] frame overruns source capacity (need={}, cap={}); skipping",
                            VideoPlayerMod.MOD_ID, need, src.capacity());
                        need = 0;
                    } else if (need > expected) {
                        // Bigger than RGBA at the stored resolution.
                        VideoPlayerMod.LOG.warn("[{}] frame larger than expected RGBA size (need={}, expected={}); skipping",
                            VideoPlayerMod.MOD_ID, need, expected);
                        need = 0;
                    }
                    if (need > 0) {
                        int srcPos = src.position();
                        long srcAddr = MemoryUtil.memAddress(src) + srcPos;
                        synchronized (frameLock) {
                            // Re-check lifecycle inside the producer lock: close()
                            // takes frameLock before nulling ringBufs.
                            if (!running.get() || closed || worker != Thread.currentThread()) break;
                            int idx = ringTail;
                            // Slot buffers are reused and only grown, so a steady resolution
                            // allocates at most FRAME_RING_SLOTS buffers.
                            if (ringBufs[idx] == null || ringBufs[idx].capacity() < need) {
                                ringBufs[idx] = ByteBuffer.allocateDirect(need).order(ByteOrder.nativeOrder());
                            }
                            long dstAddr = MemoryUtil.memAddress(ringBufs[idx]);
                            MemoryUtil.memCopy(srcAddr, dstAddr, need);
                            ringBytes[idx] = need;
                            // Advance write head; if we're overwriting the oldest
                            // frame (ring full), bump the drop counter so stats
                            // surface decoder back-pressure.
                            ringTail = (idx + 1) % FRAME_RING_SLOTS;
                            // When full, the head also advances so the oldest unread frame is
                            // overwritten and counted as dropped.
                            if (ringCount < FRAME_RING_SLOTS) {
                                ringCount++;
                            } else {
                                ringHead = (ringHead + 1) % FRAME_RING_SLOTS;
                                droppedFrames.incrementAndGet();
                            }
                            producedFrames.incrementAndGet();
                        }
                        // Restores the source position so the grabber's own buffer state is
                        // unchanged by the copy.
                        src.position(srcPos);
                    }
                }

                // 10 s stats on pipeline health. produced = decoder yield; consumed
                // = consumeFrame count; dropped = ring-full overwrites.
                long now = System.nanoTime();
                // 10_000_000_000 ns = 10 s between log lines.
                if (now - statsLastNs > 10_000_000_000L) {
                    long prod = producedFrames.get();
                    long cons = consumedFrames.get();
                    long drop = droppedFrames.get();
                    double elapsedS = (now - statsLastNs) / 1_000_000_000.0;
                    int depth;
                    synchronized (frameLock) { depth = ringCount; }
                    VideoPlayerMod.LOG.info("[{}] decoder stats: produced={} ({} fps), consumed={} ({} fps), dropped={} (+{}) over {}s, ring={}/{}",
                        VideoPlayerMod.MOD_ID,
                        prod, String.format("%.1f", (prod - lastProd) / elapsedS),
                        cons, String.format("%.1f", (cons - lastCons) / elapsedS),
                        drop, drop - lastDrop, String.format("%.1f", elapsedS),
                        depth, FRAME_RING_SLOTS);
                    statsLastNs = now;
                    lastProd = prod;
                    lastCons = cons;
                    lastDrop = drop;
                }

                // Without an audio line to block on, pause briefly between frames.
                if (localAudioLine == null) Thread.sleep(15);
            }
        } catch (ClassNotFoundException cnf) {
            VideoPlayerMod.LOG.warn("[{}] JavaCV not on classpath — install org.bytedeco:javacv-platform (or javacv + ffmpeg natives) to enable video/audio playback. Anchor placeholder will remain visible.",
                VideoPlayerMod.MOD_ID);
        } catch (InterruptedException ie) {
            // Interrupt from stopWorker() is the normal stop path; the flag is restored and
            // cleanup still runs.
            Thread.currentThread().interrupt();
        } catch (Throwable t) {
            // Catches Throwable so native linkage errors are logged too.
            VideoPlayerMod.LOG.warn("[{}] JavaCV decode error: {}", VideoPlayerMod.MOD_ID, t.toString());
        } finally {
            // The finally always releases the line and grabber, whether the loop ended normally,
            // by error or by interrupt; the shared ready flag and line only while no newer worker
            // owns them.
            Thread current = worker;
            if (current == null || current == Thread.currentThread()) {
                ready = false;
                audioLine = null;
            }
            if (localAudioLine != null) {
                try { localAudioLine.stop(); } catch (Throwable ignored) {}
                try { localAudioLine.flush(); } catch (Throwable ignored) {}
                try { localAudioLine.close(); } catch (Throwable ignored) {}
            }
            grabberHandle = null;
            if (grabber != null) {
                // close() is looked up on the runtime class because only the grabber object, not
                // its Method, survives here.
                try { grabber.getClass().getMethod("close").invoke(grabber); }
                catch (Throwable ignored) {}
            }
        }
    }

    private static SourceDataLine openLine(int sampleRate, int channels) {
        // Zero or negative values mean no audio stream, so no line is opened.
        if (sampleRate <= 0 || channels <= 0) return null;
        try {
            // Signed 16-bit little-endian PCM, matching the S16 sample format and the
            // low-byte-first packing in writeAudio.
            AudioFormat fmt = new AudioFormat(sampleRate, 16, channels, true, false);
            SourceDataLine line = AudioSystem.getSourceDataLine(fmt);
            // ~100 ms of buffered audio, at least 256 frames.
            int frameSizeBytes = 2 * channels;
            // E.g. 48000 Hz stereo: frame 4 bytes, 48000*4/10 = 19200 bytes; the 256-frame floor
            // (1024 bytes) only wins at very low rates.
            int bufferBytes = Math.max(sampleRate * frameSizeBytes / 10, frameSizeBytes * 256);
            line.open(fmt, bufferBytes);
            line.start();
            return line;
        } catch (Throwable t) {
            VideoPlayerMod.LOG.info("[{}] no audio sink ({} Hz x{}): {}",
                VideoPlayerMod.MOD_ID, sampleRate, channels, t.toString());
            return null;
        }
    }

    private static void writeAudio(SourceDataLine line, Object[] samples, float gain) {
        // Only S16 buffers are handled; any other sample type is silently skipped.
        if (!(samples[0] instanceof ShortBuffer sb)) return;
        int remaining = sb.remaining();
        if (remaining <= 0) return;
        // Zero-initialised, so the mute branch writes silence of the same duration and keeps audio
        // timing.
        byte[] pcm = new byte[remaining * 2];
        int idx = 0;
        // Fast path: gain == 1.0 is a straight copy. No clamp needed since
        // the source is still within int16.
        if (gain >= 0.999f) {
            while (sb.hasRemaining()) {
                short s = sb.get();
                pcm[idx++] = (byte) (s & 0xFF);
                pcm[idx++] = (byte) ((s >> 8) & 0xFF);
            }
        } else if (gain <= 0f) {
            // Mute — skip the samples and write silence of the same length.
            sb.position(sb.limit());
        } else {
            while (sb.hasRemaining()) {
                // Gain is at most 1 after setVolume, but the clamp keeps the product inside int16
                // regardless.
                int scaled = (int) (sb.get() * gain);
                if (scaled >  32767) scaled =  32767;
                if (scaled < -32768) scaled = -32768;
                pcm[idx++] = (byte) (scaled & 0xFF);
                pcm[idx++] = (byte) ((scaled >> 8) & 0xFF);
            }
        }
        // write() blocks while the line buffer is full, which throttles decoding to real-time
        // audio speed.
        try { line.write(pcm, 0, pcm.length); } catch (Throwable ignored) {}
    }

    /**
     * Any reflection or cast failure becomes 0, which callers treat as absent.
     */
    private static int safeInt(Method m, Object target) {
        try { return ((Number) m.invoke(target)).intValue(); }
        catch (Throwable t) { return 0; }
    }
}
