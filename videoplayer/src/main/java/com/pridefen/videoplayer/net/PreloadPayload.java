/*
 * Defines a clientbound payload carrying one URL, registered with the other clientbound types in
 * VideoPlayerNetwork. The record holds nothing but the URL, and the codec writes it as a
 * length-prefixed UTF-8 string.
 */
package com.pridefen.videoplayer.net;

import com.pridefen.videoplayer.VideoPlayerMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** S2C: by-URL download request. Lets servers warm a client's cache. */
public record PreloadPayload(String url) implements CustomPacketPayload {
	public static final Type<PreloadPayload> TYPE =
		new Type<>(Identifier.fromNamespaceAndPath(VideoPlayerMod.MOD_ID, "preload"));
	public static final StreamCodec<RegistryFriendlyByteBuf, PreloadPayload> CODEC =
		StreamCodec.composite(ByteBufCodecs.STRING_UTF8, PreloadPayload::url, PreloadPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
