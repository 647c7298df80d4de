/*
 * Registers each custom payload type with its direction and codec, and handles the two client
 * requests: saving an anchor's config and deleting an anchor. Each request is read in the network
 * callback and then handled on the server thread, where canModify gates it before any block is
 * touched. A save passes the client's tag through sanitize, applies it, and broadcasts the stored
 * config to players tracking that position. A delete replaces an anchor with air.
 */
package com.pridefen.videoplayer.net;

import com.pridefen.videoplayer.VideoPlayerConfig;
import com.pridefen.videoplayer.VideoPlayerMod;
import com.pridefen.videoplayer.block.VideoAnchorBlockEntity;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public final class VideoPlayerNetwork {
	private VideoPlayerNetwork() {}

	/**
	 * Must run before any of these payloads is sent or received, since a type is usable only in
	 * the direction it is registered for.
	 */
	public static void registerPayloadTypes() {
		PayloadTypeRegistry.clientboundPlay().register(OpenScreenPayload.TYPE, OpenScreenPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(SyncAnchorPayload.TYPE, SyncAnchorPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(PreloadPayload.TYPE, PreloadPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(CachePolicyPayload.TYPE, CachePolicyPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(DeleteCachePayload.TYPE, DeleteCachePayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(ClearCachePayload.TYPE, ClearCachePayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(SaveConfigPayload.TYPE, SaveConfigPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(DeleteAnchorPayload.TYPE, DeleteAnchorPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(MqHelloPayload.TYPE, MqHelloPayload.CODEC);
	}

	public static void registerServerReceivers() {
		ServerPlayNetworking.registerGlobalReceiver(SaveConfigPayload.TYPE, (payload, context) -> {
			ServerPlayer player = context.player();
			ServerLevel level = player.level();
			BlockPos pos = payload.pos();
			CompoundTag data = payload.data();
			// Reparent to the server thread — the callback fires on the connection
			// thread, but block-entity mutation must happen on the main thread.
			context.server().execute(() -> handleSave(level, player, pos, data));
		});
		ServerPlayNetworking.registerGlobalReceiver(DeleteAnchorPayload.TYPE, (payload, context) -> {
			ServerPlayer player = context.player();
			ServerLevel level = player.level();
			BlockPos pos = payload.pos();
			context.server().execute(() -> handleDelete(level, player, pos));
		});
	}

	private static void handleSave(ServerLevel level, ServerPlayer player, BlockPos pos, CompoundTag data) {
		if (!canModify(player, pos)) {
			VideoPlayerMod.LOG.warn("[{}] {} attempted save without permission at {}", VideoPlayerMod.MOD_ID, player.getName().getString(), pos);
			return;
		}
		BlockEntity be = level.getBlockEntity(pos);
		if (be instanceof VideoAnchorBlockEntity anchor) {
			// Only the sanitized tag is applied, and the broadcast uses the anchor's own
			// serialization, so watchers see what was stored rather than what the client sent.
			CompoundTag sanitized = sanitize(data);
			anchor.applyFromNbt(sanitized);
			SyncAnchorPayload sync = new SyncAnchorPayload(pos, anchor.toNbt());
			for (ServerPlayer watcher : PlayerLookup.tracking(level, pos)) {
				ServerPlayNetworking.send(watcher, sync);
			}
		}
	}

	private static void handleDelete(ServerLevel level, ServerPlayer player, BlockPos pos) {
		if (!canModify(player, pos)) return;
		// The block is cleared only when an anchor entity is there, so a position pointing at any
		// other block does nothing.
		BlockEntity be = level.getBlockEntity(pos);
		if (be instanceof VideoAnchorBlockEntity) {
			level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		}
	}

	/**
	 * Creative mode grants access within 8 blocks of the player's eyes; otherwise gamemaster
	 * permission is required.
	 */
	public static boolean canModify(ServerPlayer player, BlockPos pos) {
		// Example: a creative player whose eyes are 7.5 blocks from the block centre passes the
		// first test. At 9 blocks, or in survival at any distance, only gamemaster permission
		// allows it.
		if (player.isCreative() && player.getEyePosition().distanceTo(Vec3.atCenterOf(pos)) <= 8) return true;
		return player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
	}

	private static CompoundTag sanitize(CompoundTag in) {
		// Builds a fresh tag with only these eight keys. Any other key in the client's tag is
		// discarded, and each missing or wrong-typed key gets its default.
		CompoundTag out = new CompoundTag();
		out.putString("url", trimUrl(in.getStringOr("url", "")));
		// Width and height are kept within 1 to 32, so 0 becomes 1 and 100 becomes 32.
		out.putInt("width", clamp(in.getIntOr("width", 1), 1, 32));
		out.putInt("height", clamp(in.getIntOr("height", 1), 1, 32));
		out.putString("facing", in.getStringOr("facing", "north"));
		out.putBoolean("loop", in.getBooleanOr("loop", true));
		float volume = in.getFloatOr("volume", 0.5f);
		// NaN falls back to 0.5 because Math.min and Math.max would pass it through. Other values
		// are kept within 0 to 1, so 1.7 becomes 1.
		out.putFloat("volume", Float.isNaN(volume) ? 0.5f : Math.max(0f, Math.min(1f, volume)));
		out.putBoolean("muted", in.getBooleanOr("muted", false));
		out.putBoolean("autoplay", in.getBooleanOr("autoplay", true));
		return out;
	}

	/**
	 * Server-side clamp on the resolved URL. The client value is passed
	 * through {@link VideoPlayerConfig#resolveUrlOrName}; a null result
	 * is saved as an empty URL. Final cap: 256 chars.
	 */
	private static String trimUrl(String s) {
		if (s == null) return "";
		String resolved = VideoPlayerConfig.resolveUrlOrName(s);
		if (resolved == null) return "";
		// For example, a 300-character resolved URL keeps only characters 0 to 255.
		if (resolved.length() > 256) return resolved.substring(0, 256);
		return resolved;
	}

	private static int clamp(int v, int lo, int hi) {
		return Math.max(lo, Math.min(hi, v));
	}
}
