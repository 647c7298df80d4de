/*
 * Registers one client-side handler for each server-to-client payload type, turning each into a
 * screen, block entity or cache action. The screen-opening and anchor-sync handlers queue their
 * work through the client's execute; the four cache and policy handlers call straight into
 * VideoCache and ClientPolicy. No state is held here, and register must run before those payloads
 * arrive or they have no handler.
 */
package com.pridefen.videoplayer.client.net;

import com.pridefen.videoplayer.block.VideoAnchorBlockEntity;
import com.pridefen.videoplayer.client.ClientPolicy;
import com.pridefen.videoplayer.client.gui.VideoConfigScreen;
import com.pridefen.videoplayer.client.playback.VideoCache;
import com.pridefen.videoplayer.client.playback.VideoPlayback;
import com.pridefen.videoplayer.net.CachePolicyPayload;
import com.pridefen.videoplayer.net.ClearCachePayload;
import com.pridefen.videoplayer.net.DeleteCachePayload;
import com.pridefen.videoplayer.net.OpenScreenPayload;
import com.pridefen.videoplayer.net.PreloadPayload;
import com.pridefen.videoplayer.net.SyncAnchorPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Client-side networking: registers receivers for all server-to-client payloads.
 */
@Environment(EnvType.CLIENT)
public final class ClientNetworking {

    private ClientNetworking() {}

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(OpenScreenPayload.TYPE, (payload, context) -> {
            Minecraft mc = context.client();
            // The screen is built from the anchor position and data carried in the payload.
            mc.execute(() -> mc.setScreen(new VideoConfigScreen(payload.pos(), payload.data())));
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncAnchorPayload.TYPE, (payload, context) -> {
            Minecraft mc = context.client();
            mc.execute(() -> {
                // With no level loaded there is no block entity to update, so the sync is dropped.
                if (mc.level == null) return;
                BlockEntity be = mc.level.getBlockEntity(payload.pos());
                // If the position holds no anchor, or a different block entity, the payload is
                // ignored.
                if (be instanceof VideoAnchorBlockEntity anchor) {
                    anchor.applyFromNbt(payload.data());
                    // Runs after applyFromNbt so playback reacts to the configuration just
                    // written.
                    VideoPlayback.onConfigChanged(anchor);
                }
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(PreloadPayload.TYPE, (payload, context) -> {
            VideoCache.preload(payload.url());
        });

        ClientPlayNetworking.registerGlobalReceiver(CachePolicyPayload.TYPE, (payload, context) -> {
            // The server sets both the per-video and the total cache limits, along with the render
            // distance.
            VideoCache.setMaxBytes(payload.maxPerVideoBytes());
            VideoCache.setMaxCacheBytes(payload.maxCacheBytes());
            ClientPolicy.setRenderDistanceBlocks(payload.renderDistanceBlocks());
        });

        ClientPlayNetworking.registerGlobalReceiver(DeleteCachePayload.TYPE, (payload, context) -> {
            VideoCache.purge(payload.url());
        });

        ClientPlayNetworking.registerGlobalReceiver(ClearCachePayload.TYPE, (payload, context) -> {
            VideoCache.clearAll();
        });
    }
}
