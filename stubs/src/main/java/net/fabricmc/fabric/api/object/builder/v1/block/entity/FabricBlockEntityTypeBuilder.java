// Stand-in for Fabric API (stubs/): builds a block entity type from a factory and its blocks.
package net.fabricmc.fabric.api.object.builder.v1.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;


public final class FabricBlockEntityTypeBuilder<T extends BlockEntity> {
    @FunctionalInterface
    public interface Factory<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    private FabricBlockEntityTypeBuilder() {}

    /** The host makes block entities through their blocks (EntityBlock), so only the type is kept. */
    public static <T extends BlockEntity> FabricBlockEntityTypeBuilder<T> create(Factory<? extends T> factory, Block... blocks) {
        return new FabricBlockEntityTypeBuilder<>();
    }

    public BlockEntityType<T> build() {
        return new BlockEntityType<>();
    }
}
