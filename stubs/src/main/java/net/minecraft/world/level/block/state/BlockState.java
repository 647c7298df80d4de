// Stand-in for Minecraft (stubs/): a block as placed (each block has one state here).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }

    /** Air and blocks made replaceable() may be built over. */
    public boolean canBeReplaced() { return ((BlockBehaviour) block).isReplaceable(); }
}
