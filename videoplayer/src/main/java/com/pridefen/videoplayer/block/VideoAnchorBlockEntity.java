package com.pridefen.videoplayer.block;

import com.pridefen.videoplayer.registry.VideoPlayerBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Persisted configuration for a Video Anchor block:
 *
 *   - {@code url}       — video URL (at most 256 characters when loaded)
 *   - {@code width/height} — panel size in blocks (1–32)
 *   - {@code facing}    — direction used to orient the panel
 *   - {@code loop}      — repeat the video
 *   - {@code volume}    — 0..1
 *   - {@code muted}     — mute flag
 *   - {@code autoplay}  — autoplay flag
 *
 * {@link #panelCenter()} resolves the panel center from (pos, width, height, facing).
 */
public class VideoAnchorBlockEntity extends BlockEntity {

    // Defaults
    private String url = "";
    private int width = 1;
    private int height = 1;
    private Direction facing = Direction.NORTH;
    private boolean loop = true;
    private float volume = 0.5f;
    private boolean muted = false;
    private boolean autoplay = true;

    public VideoAnchorBlockEntity(BlockPos pos, BlockState state) {
        super(VideoPlayerBlockEntities.VIDEO_ANCHOR, pos, state);
    }

    // ==== getters ====

    public String getUrl() { return url; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public Direction getFacing() { return facing; }
    public boolean isLoop() { return loop; }
    public float getVolume() { return volume; }
    public boolean isMuted() { return muted; }
    public boolean isAutoplay() { return autoplay; }

    // ==== setters (all mark dirty) ====

    public void setUrl(String url) {
        // Null becomes the empty string, so toNbt and saveAdditional never write a null url.
        // Unlike fromNbt, this setter does not cut the url at 256 characters.
        this.url = url == null ? "" : url;
        setChanged();
    }

    public void setWidth(int width) {
        // Clamped to 1–32 so panelCenter offsets stay bounded; 0 becomes 1 and 40 becomes 32.
        this.width = clamp(width, 1, 32);
        setChanged();
    }

    public void setHeight(int height) {
        this.height = clamp(height, 1, 32);
        setChanged();
    }

    public void setFacing(Direction facing) {
        this.facing = facing == null ? Direction.NORTH : facing;
        setChanged();
    }

    public void setLoop(boolean loop) { this.loop = loop; setChanged(); }
    /**
     * Clamped to 0..1 just as on load. A NaN input passes through the max/min unchanged.
     */
    public void setVolume(float volume) { this.volume = Math.max(0f, Math.min(1f, volume)); setChanged(); }
    public void setMuted(boolean muted) { this.muted = muted; setChanged(); }
    public void setAutoplay(boolean autoplay) { this.autoplay = autoplay; setChanged(); }

    /**
     * Same as fromNbt but also calls setChanged, so the applied config gets persisted.
     */
    public void applyFromNbt(CompoundTag nbt) {
        fromNbt(nbt);
        setChanged();
    }

    // ==== panel geometry ====

    /**
     * Resolves the panel's center in world coordinates from (pos, facing, width, height).
     *
     * <p>Coordinate model: "right" = the panel X axis, "up" = panel Y axis. Together they
     * span the panel.</p>
     *
     * <p>The pivot sits at the pos block's center. The panel center is offset from the pivot by
     * {@code (width/2 − 0.5) right + (height/2 − 0.5) up − 0.5 facing}.</p>
     */
    public Vec3 panelCenter() {
        Vec3 right;
        Vec3 up;
        // right and up are unit vectors lying in the panel plane. For UP and DOWN the panel lies
        // flat, so up points along Z. default is only reachable if Direction gains values.
        switch (facing) {
            case NORTH -> { right = new Vec3(-1, 0, 0); up = new Vec3(0, 1, 0); }
            case SOUTH -> { right = new Vec3(1, 0, 0);  up = new Vec3(0, 1, 0); }
            case EAST  -> { right = new Vec3(0, 0, -1); up = new Vec3(0, 1, 0); }
            case WEST  -> { right = new Vec3(0, 0, 1);  up = new Vec3(0, 1, 0); }
            case UP    -> { right = new Vec3(1, 0, 0);  up = new Vec3(0, 0, -1); }
            case DOWN  -> { right = new Vec3(1, 0, 0);  up = new Vec3(0, 0, 1); }
            default    -> { right = new Vec3(1, 0, 0);  up = new Vec3(0, 1, 0); }
        }
        Vec3 facingVec = new Vec3(facing.getStepX(), facing.getStepY(), facing.getStepZ());
        BlockPos p = getBlockPos();
        Vec3 anchorCenter = new Vec3(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5);
        // Half-size minus half a block, because the pivot already sits at the center of the first
        // block. Example: width 3 gives offR 1.0, width 4 gives 1.5, width 1 gives 0.
        double offR = width / 2.0 - 0.5;
        double offU = height / 2.0 - 0.5;
        // Shifting 0.5 against facing moves the center from the middle of the anchor block to its
        // face on the side facing points away from. Example: NORTH at pos (0,0,0) with a 3×2 panel
        // gives (-0.5, 1.0, 1.0).
        return anchorCenter.add(right.scale(offR)).add(up.scale(offU)).add(facingVec.scale(-0.5));
    }

    // ==== serialization ====

    public CompoundTag toNbt() {
        CompoundTag nbt = new CompoundTag();
        nbt.putString("url", url);
        nbt.putInt("width", width);
        nbt.putInt("height", height);
        nbt.putString("facing", facing.getSerializedName());
        nbt.putBoolean("loop", loop);
        nbt.putFloat("volume", volume);
        nbt.putBoolean("muted", muted);
        nbt.putBoolean("autoplay", autoplay);
        return nbt;
    }

    public void fromNbt(CompoundTag nbt) {
        // Reading applies the same limits as the setters, so out-of-range or missing tags still
        // yield a valid state. Keys must match toNbt, saveAdditional and the GUI's save tag.
        this.url = clampUrl(nbt.getStringOr("url", ""));
        this.width = clamp(nbt.getIntOr("width", 1), 1, 32);
        this.height = clamp(nbt.getIntOr("height", 1), 1, 32);
        // An unknown or mistyped facing name falls back to NORTH rather than failing.
        Direction d = directionFromName(nbt.getStringOr("facing", "north"));
        this.facing = d == null ? Direction.NORTH : d;
        this.loop = nbt.getBooleanOr("loop", true);
        this.volume = Math.max(0f, Math.min(1f, nbt.getFloatOr("volume", 0.5f)));
        this.muted = nbt.getBooleanOr("muted", false);
        this.autoplay = nbt.getBooleanOr("autoplay", true);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        // The key set and defaults must stay in step with toNbt and loadAdditional, or configs
        // will not round-trip.
        super.saveAdditional(out);
        out.putString("url", url);
        out.putInt("width", width);
        out.putInt("height", height);
        out.putString("facing", facing.getSerializedName());
        out.putBoolean("loop", loop);
        out.putFloat("volume", volume);
        out.putBoolean("muted", muted);
        out.putBoolean("autoplay", autoplay);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Mirrors fromNbt line for line, and the two must change together.
        this.url = clampUrl(in.getStringOr("url", ""));
        this.width = clamp(in.getIntOr("width", 1), 1, 32);
        this.height = clamp(in.getIntOr("height", 1), 1, 32);
        Direction d = directionFromName(in.getStringOr("facing", "north"));
        this.facing = d == null ? Direction.NORTH : d;
        this.loop = in.getBooleanOr("loop", true);
        this.volume = Math.max(0f, Math.min(1f, in.getFloatOr("volume", 0.5f)));
        this.muted = in.getBooleanOr("muted", false);
        this.autoplay = in.getBooleanOr("autoplay", true);
    }

    /**
     * Sent to a client when it loads this anchor, so a player who joins later sees its config.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return toNbt();
    }

    private static Direction directionFromName(String name) {
        if (name == null) return null;
        for (Direction d : Direction.values()) {
            // Matching ignores case, so "North" and "NORTH" both resolve.
            if (d.getSerializedName().equalsIgnoreCase(name)) return d;
        }
        return null;
    }

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static String clampUrl(String s) {
        if (s == null) return "";
        // Keeps the first 256 characters, the same limit as the GUI's url field.
        return s.length() > 256 ? s.substring(0, 256) : s;
    }

}
