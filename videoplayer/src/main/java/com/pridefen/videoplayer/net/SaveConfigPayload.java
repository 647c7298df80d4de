/*
 * Defines the serverbound payload that pairs an anchor position with a config tag.
 * VideoPlayerNetwork applies it on the server thread only if the sender passes canModify. It first
 * rebuilds the tag through sanitize, so only known keys, clamped sizes and volume, and a resolved
 * URL reach the anchor.
 */
package com.pridefen.videoplayer.net;

import com.pridefen.videoplayer.VideoPlayerMod;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client → Server: persist new config for the anchor at {@code pos}. */
public record SaveConfigPayload(BlockPos pos, CompoundTag data) implements CustomPacketPayload {
	public static final Type<SaveConfigPayload> TYPE =
		new Type<>(Identifier.fromNamespaceAndPath(VideoPlayerMod.MOD_ID, "save_config"));

	public static final StreamCodec<RegistryFriendlyByteBuf, SaveConfigPayload> CODEC =
		StreamCodec.composite(
			BlockPos.STREAM_CODEC, SaveConfigPayload::pos,
			ByteBufCodecs.COMPOUND_TAG, SaveConfigPayload::data,
			SaveConfigPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
