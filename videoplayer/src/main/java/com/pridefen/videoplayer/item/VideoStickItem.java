/*
 * Handles right-clicking a block with the Video Stick, on the server only, while the client side
 * just reports success. The target is the position next to the clicked face. If an anchor already
 * exists there, its config is sent to the player to open the configurator screen. Otherwise a
 * replaceable block there becomes a new anchor facing the clicked face, which is then sent the
 * same way.
 */
package com.pridefen.videoplayer.item;

import com.pridefen.videoplayer.block.VideoAnchorBlockEntity;
import com.pridefen.videoplayer.net.OpenScreenPayload;
import com.pridefen.videoplayer.registry.VideoPlayerBlocks;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class VideoStickItem extends Item {
	public VideoStickItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult useOn(UseOnContext ctx) {
		Level level = ctx.getLevel();
		if (level.isClientSide()) return InteractionResult.SUCCESS;
		if (!(level instanceof ServerLevel sl)) return InteractionResult.PASS;

		Player player = ctx.getPlayer();
		if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;

		BlockPos hit = ctx.getClickedPos();
		Direction face = ctx.getClickedFace();
		// Clicking the top face of a block at y 64 targets y 65, so the anchor sits against the
		// clicked surface.
		BlockPos anchorPos = hit.relative(face);

		BlockEntity existing = sl.getBlockEntity(anchorPos);
		if (existing instanceof VideoAnchorBlockEntity anchor) {
			ServerPlayNetworking.send(sp, new OpenScreenPayload(anchorPos, anchor.toNbt()));
			return InteractionResult.SUCCESS;
		}

		BlockState there = sl.getBlockState(anchorPos);
		if (!there.canBeReplaced()) return InteractionResult.PASS;

		// UPDATE_ALL both notifies neighbours and sends the change to clients.
		sl.setBlock(anchorPos, VideoPlayerBlocks.VIDEO_ANCHOR.defaultBlockState(), Block.UPDATE_ALL);

		// The block entity is looked up again because setBlock creates it, and facing is set
		// before toNbt so the screen receives it.
		BlockEntity be = sl.getBlockEntity(anchorPos);
		if (be instanceof VideoAnchorBlockEntity vbe) {
			vbe.setFacing(face);
			ServerPlayNetworking.send(sp, new OpenScreenPayload(anchorPos, vbe.toNbt()));
		}
		return InteractionResult.SUCCESS;
	}
}
