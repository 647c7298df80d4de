/*
 * Defines the block that holds a video panel. Each newBlockEntity call creates a new
 * VideoAnchorBlockEntity for the given position and state; StartTest checks that its type is the
 * one registered under the block's id.
 */
package com.pridefen.videoplayer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Video Anchor block: carries a {@link VideoAnchorBlockEntity} that holds the panel's
 * configuration.
 */
public class VideoAnchorBlock extends Block implements EntityBlock {

    public VideoAnchorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The new entity keeps the position and state it is given, so each placed or loaded anchor
        // gets its own instance.
        return new VideoAnchorBlockEntity(pos, state);
    }
}
