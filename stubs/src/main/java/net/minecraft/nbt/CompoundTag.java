// Stand-in for Minecraft (stubs/): a map of named values that really writes and reads bytes.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) { values.put(key, value); }
    public void putInt(String key, int value) { values.put(key, value); }
    public void putFloat(String key, float value) { values.put(key, value); }
    public void putBoolean(String key, boolean value) { values.put(key, value); }

    public String getStringOr(String key, String dflt) { return values.get(key) instanceof String s ? s : dflt; }
    public int getIntOr(String key, int dflt) { return values.get(key) instanceof Integer i ? i : dflt; }
    public float getFloatOr(String key, float dflt) { return values.get(key) instanceof Float f ? f : dflt; }
    public boolean getBooleanOr(String key, boolean dflt) { return values.get(key) instanceof Boolean b ? b : dflt; }

    /** The number of values, then each as its key, a letter for its kind (s, i, f, z) and the value. */
    public void write(DataOutput out) throws IOException {
        // Minecraft's NBT puts a numeric type id before each name and ends with a zero byte rather
        // than leading with a count, so these bytes are not real NBT.
        out.writeInt(values.size());
        for (Map.Entry<String, Object> e : values.entrySet()) {
            out.writeUTF(e.getKey());
            Object v = e.getValue();
            if (v instanceof Integer i) {
                out.writeByte('i');
                out.writeInt(i);
            } else if (v instanceof Float f) {
                out.writeByte('f');
                out.writeFloat(f);
            } else if (v instanceof Boolean b) {
                out.writeByte('z');
                out.writeBoolean(b);
            } else {
                out.writeByte('s');
                out.writeUTF((String) v);
            }
        }
    }

    public static CompoundTag read(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (int n = in.readInt(); n > 0; n--) {
            String key = in.readUTF();
            int kind = in.readByte();
            tag.values.put(key, switch (kind) {
                case 'i' -> in.readInt();
                case 'f' -> in.readFloat();
                case 'z' -> in.readBoolean();
                case 's' -> in.readUTF();
                default -> throw new IOException("unknown kind of value: " + (char) kind);
            });
        }
        return tag;
    }
}
