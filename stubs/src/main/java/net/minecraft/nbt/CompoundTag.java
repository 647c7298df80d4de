// Stand-in for Minecraft (stubs/): a map of named values that really writes and reads bytes.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    private static final int BYTE = 1, INT = 3, FLOAT = 5, STRING = 8;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) { values.put(key, value); }
    public void putInt(String key, int value) { values.put(key, value); }
    public void putFloat(String key, float value) { values.put(key, value); }
    public void putBoolean(String key, boolean value) { values.put(key, (byte) (value ? 1 : 0)); }

    public String getStringOr(String key, String dflt) { return values.get(key) instanceof String s ? s : dflt; }
    public int getIntOr(String key, int dflt) { return values.get(key) instanceof Integer i ? i : dflt; }
    public float getFloatOr(String key, float dflt) { return values.get(key) instanceof Float f ? f : dflt; }
    public boolean getBooleanOr(String key, boolean dflt) { return values.get(key) instanceof Byte b ? b != 0 : dflt; }

    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            int type = v instanceof Byte ? BYTE : v instanceof Integer ? INT : v instanceof Float ? FLOAT : STRING;
            out.writeByte(type);
            out.writeUTF(e.getKey());
            switch (type) {
                case BYTE -> out.writeByte((Byte) v);
                case INT -> out.writeInt((Integer) v);
                case FLOAT -> out.writeFloat((Float) v);
                default -> out.writeUTF((String) v);
            }
        }
        out.writeByte(0);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        int type;
        while ((type = in.readByte()) != 0) {
            String key = in.readUTF();
            Object v = switch (type) {
                case BYTE -> in.readByte();
                case INT -> in.readInt();
                case FLOAT -> in.readFloat();
                case STRING -> in.readUTF();
                default -> throw new IOException("unknown tag type " + type);
            };
            tag.values.put(key, v);
        }
        return tag;
    }

    @Override public String toString() { return values.toString(); }
}
