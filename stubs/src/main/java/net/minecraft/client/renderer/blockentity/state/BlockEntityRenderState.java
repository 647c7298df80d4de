// Stand-in for Minecraft (stubs/): what a renderer extracted from a block entity for one frame.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityRenderState {
    /** Sky and block light both at 15. */
    public static final int FULL_BRIGHT = 0xF000F0;

    public BlockPos blockPos;
    public BlockState blockState;
    public BlockEntityType<?> blockEntityType;
    public int lightCoords;
    public ModelFeatureRenderer.CrumblingOverlay breakProgress;

    public static void extractBase(BlockEntity be, BlockEntityRenderState state,
                                   ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        state.blockPos = be.getBlockPos();
        state.blockState = be.getBlockState();
        state.blockEntityType = be.getType();
        state.lightCoords = FULL_BRIGHT;
        state.breakProgress = crumblingOverlay;
    }
}
