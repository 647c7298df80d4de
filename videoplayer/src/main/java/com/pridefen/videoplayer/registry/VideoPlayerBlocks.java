/*
 * Registers the mod's blocks. Each static field passes a name, a property set and a constructor to
 * the private helper, which derives the registry key, attaches it to the properties, builds the
 * block and stores it in the block registry. Calling the empty register method triggers this by
 * initializing the class.
 */
package com.pridefen.videoplayer.registry;

import com.pridefen.videoplayer.VideoPlayerMod;
import com.pridefen.videoplayer.block.VideoAnchorBlock;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class VideoPlayerBlocks {
    private VideoPlayerBlocks() {}

    /**
     * Without collision or occlusion, and being instantly breakable and replaceable, the anchor
     * can be walked through, seen past and overwritten by placing another block.
     */
    public static final Block VIDEO_ANCHOR = register(
        "video_anchor",
        BlockBehaviour.Properties.of()
            .noCollision()
            .noOcclusion()
            .instabreak()
            .replaceable()
            .strength(0.0f),
        VideoAnchorBlock::new
    );

    public static void register() {}

    @FunctionalInterface
    private interface BlockFactory<B extends Block> {
        B create(BlockBehaviour.Properties props);
    }

    private static <B extends Block> B register(
        String name,
        BlockBehaviour.Properties props,
        BlockFactory<B> factory
    ) {
        Identifier id = Identifier.fromNamespaceAndPath(VideoPlayerMod.MOD_ID, name);
        ResourceKey<Block> key = ResourceKey.create(BuiltInRegistries.BLOCK.key(), id);
        // The key is set on the properties before the factory runs, so the block is built already
        // carrying its registry identity.
        B block = factory.create(props.setId(key));
        return Registry.register(BuiltInRegistries.BLOCK, key, block);
    }
}
