// Stand-in for Minecraft (stubs/): a block entity type; blocks make their block entities themselves here.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T extends BlockEntity> {
}
