// Stand-in for Minecraft (stubs/): the game's own blocks that the world is made of.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Only air and stone exist here, while Minecraft registers hundreds of blocks.
 */
public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register("air", BlockBehaviour.Properties.of().noCollision().replaceable());
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of());

    private static Block register(String name, BlockBehaviour.Properties props) {
        ResourceKey<Block> key = ResourceKey.create(BuiltInRegistries.BLOCK.key(), Identifier.parse(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, new Block(props.setId(key)));
    }
}
