// Stand-in for Minecraft (stubs/): one flat level (stone up to y 63, air above), changed blocks in a map.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Level {
    /**
     * Build limits are fixed here; Minecraft takes them from the dimension type.
     */
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 319;
    private static final int GROUND_Y = 63;

    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public abstract boolean isClientSide();

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < MIN_Y || pos.getY() > MAX_Y;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState changed = blocks.get(pos);
        if (changed != null) return changed;
        // Outside build height Minecraft gives void air; here it is plain air.
        boolean ground = !isOutsideBuildHeight(pos) && pos.getY() <= GROUND_Y;
        return (ground ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Replaces the block; the old block entity goes away and an EntityBlock makes a new one. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        // Setting the same state again still returns true and recreates the block entity here,
        // while Minecraft returns false for an unchanged state.
        blocks.put(pos, state);
        BlockEntity old = blockEntities.remove(pos);
        if (old != null) blockEntityRemoved(old);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) addBlockEntity(created);
        }
        blockChanged(pos, state, flags);
        return true;
    }

    public void addBlockEntity(BlockEntity be) {
        blockEntities.put(be.getBlockPos(), be);
    }

    public Map<BlockPos, BlockState> changedBlocks() { return blocks; }

    public List<BlockEntity> blockEntities() { return new ArrayList<>(blockEntities.values()); }

    /** Removes every block entity, as when the level is left. */
    public void unloadAll() {
        for (BlockEntity be : blockEntities()) {
            blockEntities.remove(be.getBlockPos());
            blockEntityRemoved(be);
        }
    }

    protected void blockEntityRemoved(BlockEntity be) {}

    protected void blockChanged(BlockPos pos, BlockState state, int flags) {}
}
