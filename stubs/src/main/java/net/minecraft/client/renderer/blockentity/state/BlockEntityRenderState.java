// Stand-in for Minecraft (stubs/): what a renderer extracted from a block entity for one frame.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

public class BlockEntityRenderState {
    /** Sky and block light both at 15: the flat world has no shade. */
    public static final int FULL_BRIGHT = 0xF000F0;

    public int lightCoords;

    /**
     * Fixed here; Minecraft samples the level's light.
     */
    public static void extractBase(BlockEntity be, BlockEntityRenderState state,
                                   ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        state.lightCoords = FULL_BRIGHT;
    }
}
