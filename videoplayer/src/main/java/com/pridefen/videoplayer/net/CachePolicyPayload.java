/*
 * Carries three server-chosen limits to the client: a per-video byte budget, a total cache byte
 * budget and a render distance in blocks. It is registered as a clientbound payload.
 */
package com.pridefen.videoplayer.net;

import com.pridefen.videoplayer.VideoPlayerMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** S2C: server-configured cache budget and render distance. */
public record CachePolicyPayload(long maxPerVideoBytes, long maxCacheBytes, int renderDistanceBlocks) implements CustomPacketPayload {
	public static final Type<CachePolicyPayload> TYPE =
		new Type<>(Identifier.fromNamespaceAndPath(VideoPlayerMod.MOD_ID, "cache_policy"));

	/**
	 * Fields are written and read in this order as variable-length numbers, so small values take
	 * fewer bytes; reordering them breaks the wire format on both sides.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, CachePolicyPayload> CODEC =
		StreamCodec.composite(
			ByteBufCodecs.VAR_LONG, CachePolicyPayload::maxPerVideoBytes,
			ByteBufCodecs.VAR_LONG, CachePolicyPayload::maxCacheBytes,
			ByteBufCodecs.VAR_INT,  CachePolicyPayload::renderDistanceBlocks,
			CachePolicyPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
