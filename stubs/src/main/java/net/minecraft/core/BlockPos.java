// Stand-in for Minecraft (stubs/): an immutable block position.
package net.minecraft.core;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;

public final class BlockPos {
    /** Sent as one long (asLong). */
    public static final StreamCodec<RegistryFriendlyByteBuf, BlockPos> STREAM_CODEC = StreamCodec.of(
            (buf, pos) -> buf.writeLong(pos.asLong()), buf -> BlockPos.of(buf.readLong()));

    /** Digits of base 2^26: y (signed, -2048..2047), then x and z each offset by 2^25. */
    private static final long SPAN = 67_108_864L, HALF = SPAN / 2;

    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos containing(Vec3 v) {
        return new BlockPos((int) Math.floor(v.x), (int) Math.floor(v.y), (int) Math.floor(v.z));
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }

    public BlockPos relative(Direction d) { return offset(d.getStepX(), d.getStepY(), d.getStepZ()); }

    /**
     * This bit layout is the stub's own: Minecraft packs x in the top 26 bits, z in the next 26
     * and y in the low 12, so these longs do not match the game's.
     */
    public long asLong() {
        return ((long) y * SPAN + (x + HALF)) * SPAN + (z + HALF);
    }

    public static BlockPos of(long packed) {
        long rest = Math.floorDiv(packed, SPAN);
        return new BlockPos((int) (Math.floorMod(rest, SPAN) - HALF), (int) Math.floorDiv(rest, SPAN),
                (int) (Math.floorMod(packed, SPAN) - HALF));
    }

    public String toShortString() { return x + ", " + y + ", " + z; }

    @Override public String toString() { return "[" + x + " " + y + " " + z + "]"; }
    @Override public boolean equals(Object o) { return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z; }
    @Override public int hashCode() { return Long.hashCode(asLong()); }
}
