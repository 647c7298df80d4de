/*
 * Defines the serverbound handshake payload, whose single field is a protocol version number; it
 * is registered in VideoPlayerNetwork.
 */
package com.pridefen.videoplayer.net;

import com.pridefen.videoplayer.VideoPlayerMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client → Server: MQ protocol handshake carrying the client's protocol version. */
public record MqHelloPayload(int version) implements CustomPacketPayload {
	/**
	 * The version a client puts in its hello; as a VAR_INT, any value below 128 takes one byte on
	 * the wire.
	 */
	public static final int CURRENT_VERSION = 1;

	public static final Type<MqHelloPayload> TYPE =
		new Type<>(Identifier.fromNamespaceAndPath(VideoPlayerMod.MOD_ID, "mq_hello"));

	public static final StreamCodec<RegistryFriendlyByteBuf, MqHelloPayload> CODEC =
		StreamCodec.composite(ByteBufCodecs.VAR_INT, MqHelloPayload::version, MqHelloPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
