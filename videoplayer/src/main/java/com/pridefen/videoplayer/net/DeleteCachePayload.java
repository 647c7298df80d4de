/*
 * Defines a clientbound payload holding a single URL string. It is registered alongside the other
 * cache payloads in VideoPlayerNetwork.
 */
package com.pridefen.videoplayer.net;

import com.pridefen.videoplayer.VideoPlayerMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** S2C: remove a single cached URL. */
public record DeleteCachePayload(String url) implements CustomPacketPayload {
	public static final Type<DeleteCachePayload> TYPE =
		new Type<>(Identifier.fromNamespaceAndPath(VideoPlayerMod.MOD_ID, "cache_delete"));
	/**
	 * STRING_UTF8 writes a varint byte length and then the bytes, so an empty URL still
	 * round-trips as an empty string.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, DeleteCachePayload> CODEC =
		StreamCodec.composite(ByteBufCodecs.STRING_UTF8, DeleteCachePayload::url, DeleteCachePayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
