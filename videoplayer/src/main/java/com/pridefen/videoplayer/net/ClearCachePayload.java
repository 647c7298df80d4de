/*
 * Defines a clientbound payload with no fields, identified only by its type.
 */
package com.pridefen.videoplayer.net;

import com.pridefen.videoplayer.VideoPlayerMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ClearCachePayload() implements CustomPacketPayload {
	public static final Type<ClearCachePayload> TYPE =
		new Type<>(Identifier.fromNamespaceAndPath(VideoPlayerMod.MOD_ID, "cache_clear"));
	/**
	 * A unit codec writes no bytes and decodes every packet to this one shared instance, so the
	 * payload's arrival is its whole message.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, ClearCachePayload> CODEC =
		StreamCodec.unit(new ClearCachePayload());

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
