/*
 * Sets up the mod's common side at startup: it registers blocks, block entities, items, network
 * payload types and server receivers, loads the config, and queues command registration for when
 * the command dispatcher is built. On each player join it sends that player a cache policy payload
 * built from config limits, followed by one preload payload per preload URL and per cache entry. A
 * count of what was sent is logged for the join. The config is loaded during startup, before any
 * join handler can read it.
 */
package com.pridefen.videoplayer;

import com.pridefen.videoplayer.command.VideoCacheCommand;
import com.pridefen.videoplayer.command.VideoDeleteCommand;
import com.pridefen.videoplayer.command.VideoMuteCommand;
import com.pridefen.videoplayer.command.VideoPlaceCommand;
import com.pridefen.videoplayer.command.VideoStickCommand;
import com.pridefen.videoplayer.net.CachePolicyPayload;
import com.pridefen.videoplayer.net.PreloadPayload;
import com.pridefen.videoplayer.net.VideoPlayerNetwork;
import com.pridefen.videoplayer.registry.VideoPlayerBlockEntities;
import com.pridefen.videoplayer.registry.VideoPlayerBlocks;
import com.pridefen.videoplayer.registry.VideoPlayerItems;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// 공통 진입점: 블록/BE/아이템 등록, 명령어 등록, 네트워킹 페이로드 등록.
public class VideoPlayerMod implements ModInitializer {
    /**
     * Also names the logger below, tags every log line, and forms the client download thread's
     * name as MOD_ID plus "-preload".
     */
    public static final String MOD_ID = "video_player";
    public static final Logger LOG = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        VideoPlayerBlocks.register();
        VideoPlayerBlockEntities.register();
        VideoPlayerItems.register();
        VideoPlayerNetwork.registerPayloadTypes();
        VideoPlayerNetwork.registerServerReceivers();

        // config 로드.
        VideoPlayerConfig.load();

        // This callback runs when the server builds its command tree, not while this method runs.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> {
            VideoStickCommand.register(dispatcher);
            VideoPlaceCommand.register(dispatcher);
            VideoDeleteCommand.register(dispatcher);
            VideoMuteCommand.register(dispatcher);
            VideoCacheCommand.register(dispatcher);
        });

        // config 의 캐시 정책과 cache/preload 항목을 접속자에게 전송.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // All payloads for this player go out in order: the policy first, then every preload.
            ServerPlayer player = handler.getPlayer();
            // 1) 정책 한도(preload/cap/render) 먼저 전송.
            ServerPlayNetworking.send(player, new CachePolicyPayload(
                    VideoPlayerConfig.maxPreloadBytes(),
                    VideoPlayerConfig.maxCacheBytes(),
                    VideoPlayerConfig.renderDistanceBlocks()));
            // Counts across both loops; two preload URLs plus three cache entries give 5.
            int sent = 0;
            for (String url : VideoPlayerConfig.preloadUrls()) {
                ServerPlayNetworking.send(player, new PreloadPayload(url));
                sent++;
            }
            // cache 항목도 preload 와 동일하게 전송.
            for (java.util.Map.Entry<String, String> e : VideoPlayerConfig.cacheEntries().entrySet()) {
                // Only the entry's value is sent as the URL; its key is not used here.
                ServerPlayNetworking.send(player, new PreloadPayload(e.getValue()));
                sent++;
            }
            // When both lists are empty, nothing is logged for this join.
            if (sent > 0) {
                LOG.info("[{}] sent policy + {} preload(s) to {}",
                        MOD_ID, sent, player.getName().getString());
            }
        });

        LOG.info("[{}] initialized", MOD_ID);
    }
}
