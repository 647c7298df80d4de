/*
 * Defines the clientbound payload that pairs an anchor position with its config tag.
 * VideoPlayerNetwork builds it after a save is applied, from the anchor's own toNbt rather than
 * the client's request, and sends it to every player tracking that position.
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

/** S2C: server-broadcast refresh of the anchor's persisted config. */
public record SyncAnchorPayload(BlockPos pos, CompoundTag data) implements CustomPacketPayload {
	public static final Type<SyncAnchorPayload> TYPE =
		new Type<>(Identifier.fromNamespaceAndPath(VideoPlayerMod.MOD_ID, "sync_anchor"));

	public static final StreamCodec<RegistryFriendlyByteBuf, SyncAnchorPayload> CODEC =
		StreamCodec.composite(
			BlockPos.STREAM_CODEC, SyncAnchorPayload::pos,
			ByteBufCodecs.COMPOUND_TAG, SyncAnchorPayload::data,
			SyncAnchorPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
