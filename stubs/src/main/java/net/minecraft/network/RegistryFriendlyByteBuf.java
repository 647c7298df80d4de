// Stand-in for Minecraft (stubs/): the byte buffer payloads are written to and read from.
package net.minecraft.network;

import net.minecraft.nbt.CompoundTag;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class RegistryFriendlyByteBuf {
    /**
     * Writes go only to this stream and reads come only from data, so a buffer here either writes
     * or reads; Minecraft's wraps one Netty buffer that does both.
     */
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final byte[] data;
    private int readIndex;

    /** A buffer to write to. */
    public RegistryFriendlyByteBuf() { this.data = null; }

    /** A buffer to read from. */
    public RegistryFriendlyByteBuf(byte[] data) { this.data = data; }

    public byte[] toByteArray() { return written.toByteArray(); }
    public int readableBytes() { return data.length - readIndex; }

    public void writeByte(int b) { written.write(b); }

    public byte readByte() {
        if (readIndex >= data.length) throw new IndexOutOfBoundsException("read past the end of the buffer");
        return data[readIndex++];
    }

    public void writeVarLong(long v) {
        while ((v & ~0x7FL) != 0) {
            writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        writeByte((int) v);
    }

    public long readVarLong() {
        long v = 0;
        for (int shift = 0; shift < 70; shift += 7) {
            byte b = readByte();
            v |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
        throw new IllegalStateException("var-long runs past ten bytes");
    }

    public void writeVarInt(int v) { writeVarLong(v & 0xFFFFFFFFL); }
    public int readVarInt() { return (int) readVarLong(); }

    public void writeLong(long v) {
        for (int i = 7; i >= 0; i--) writeByte((int) (v >>> (i * 8)) & 0xFF);
    }

    public long readLong() {
        long v = 0;
        for (int i = 0; i < 8; i++) v = (v << 8) | (readByte() & 0xFF);
        return v;
    }

    /**
     * No length limit is enforced here; Minecraft refuses strings over 32767 characters when
     * writing and reading.
     */
    public void writeUtf(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        written.write(bytes, 0, bytes.length);
    }

    public String readUtf() {
        int n = readVarInt();
        if (n < 0 || n > readableBytes()) throw new IndexOutOfBoundsException("bad string length " + n);
        String s = new String(data, readIndex, n, StandardCharsets.UTF_8);
        readIndex += n;
        return s;
    }

    /**
     * The tag's bytes get a var-int length prefix here, which Minecraft's writeNbt does not write.
     */
    public void writeNbt(CompoundTag tag) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            tag.write(new DataOutputStream(bytes));
            writeVarInt(bytes.size());
            written.write(bytes.toByteArray(), 0, bytes.size());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public CompoundTag readNbt() {
        int n = readVarInt();
        try {
            CompoundTag tag = CompoundTag.read(new DataInputStream(new ByteArrayInputStream(data, readIndex, n)));
            readIndex += n;
            return tag;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
