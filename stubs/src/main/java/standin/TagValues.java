// Stand-in host (stubs/): block entity values read from and written to a CompoundTag.
package standin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Only string, int, float and boolean values; the game's ValueInput and ValueOutput also handle
 * children, lists and codecs.
 */
public final class TagValues implements ValueInput, ValueOutput {
    private final CompoundTag tag;

    public TagValues(CompoundTag tag) { this.tag = tag; }

    public CompoundTag tag() { return tag; }

    @Override public void putString(String key, String value) { tag.putString(key, value); }
    @Override public void putInt(String key, int value) { tag.putInt(key, value); }
    @Override public void putFloat(String key, float value) { tag.putFloat(key, value); }
    @Override public void putBoolean(String key, boolean value) { tag.putBoolean(key, value); }
    @Override public String getStringOr(String key, String dflt) { return tag.getStringOr(key, dflt); }
    @Override public int getIntOr(String key, int dflt) { return tag.getIntOr(key, dflt); }
    @Override public float getFloatOr(String key, float dflt) { return tag.getFloatOr(key, dflt); }
    @Override public boolean getBooleanOr(String key, boolean dflt) { return tag.getBooleanOr(key, dflt); }
}
