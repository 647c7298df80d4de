/*
 * Defines the serverbound request that carries only a block position. VideoPlayerNetwork handles
 * it on the server thread and clears the block to air only when the player passes canModify and an
 * anchor block entity is at that position.
 */
package com.pridefen.videoplayer.net;

import com.pridefen.videoplayer.VideoPlayerMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client → Server: request to delete the anchor at {@code pos}. */
public record DeleteAnchorPayload(BlockPos pos) implements CustomPacketPayload {
	public static final Type<DeleteAnchorPayload> TYPE =
		new Type<>(Identifier.fromNamespaceAndPath(VideoPlayerMod.MOD_ID, "delete_anchor"));

	public static final StreamCodec<RegistryFriendlyByteBuf, DeleteAnchorPayload> CODEC =
		StreamCodec.composite(BlockPos.STREAM_CODEC, DeleteAnchorPayload::pos, DeleteAnchorPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
