// Stand-in for Minecraft (stubs/): data kept at a block position, saved with the world.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private final BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos;
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }

    /** Marks the block entity for saving; the host saves every block entity on quit anyway. */
    public void setChanged() {}

    protected void saveAdditional(ValueOutput out) {}

    protected void loadAdditional(ValueInput in) {}

    /** What a client is sent when it loads this block entity. */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return new CompoundTag(); }

    public final void saveCustomOnly(ValueOutput out) { saveAdditional(out); }

    public final void loadWithComponents(ValueInput in) { loadAdditional(in); }
}
