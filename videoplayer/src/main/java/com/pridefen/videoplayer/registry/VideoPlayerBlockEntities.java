/*
 * Registers the block entity type for the video anchor under the mod namespace, binding the anchor
 * block entity's constructor to the anchor block. Because this happens in a static initializer
 * that reads VideoPlayerBlocks.VIDEO_ANCHOR, the blocks class is initialized first.
 */
package com.pridefen.videoplayer.registry;

import com.pridefen.videoplayer.VideoPlayerMod;
import com.pridefen.videoplayer.block.VideoAnchorBlockEntity;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class VideoPlayerBlockEntities {
    private VideoPlayerBlockEntities() {}

    public static final BlockEntityType<VideoAnchorBlockEntity> VIDEO_ANCHOR =
        Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            Identifier.fromNamespaceAndPath(VideoPlayerMod.MOD_ID, "video_anchor"),
            FabricBlockEntityTypeBuilder.create(
                VideoAnchorBlockEntity::new,
                VideoPlayerBlocks.VIDEO_ANCHOR
            ).build()
        );

    /**
     * The body is empty; calling it forces class initialization, which runs the static
     * registration above once.
     */
    public static void register() {}
}
