/*
 * Defines the clientbound payload that pairs an anchor's block position with its config as a
 * compound tag. VideoStickItem sends it to the clicking player, using the tag from the anchor's
 * toNbt, both for an existing anchor and right after placing a new one.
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

/** S2C: open the configurator screen with the anchor's current config. */
public record OpenScreenPayload(BlockPos pos, CompoundTag data) implements CustomPacketPayload {
	public static final Type<OpenScreenPayload> TYPE =
		new Type<>(Identifier.fromNamespaceAndPath(VideoPlayerMod.MOD_ID, "open_screen"));

	public static final StreamCodec<RegistryFriendlyByteBuf, OpenScreenPayload> CODEC =
		StreamCodec.composite(
			BlockPos.STREAM_CODEC, OpenScreenPayload::pos,
			ByteBufCodecs.COMPOUND_TAG, OpenScreenPayload::data,
			OpenScreenPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
