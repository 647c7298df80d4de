/*
 * Runs the mod's common setup: it registers blocks, block entities, items, network payloads and
 * presence tracking, then loads the config and registers the chat commands. The config is loaded
 * before the join handler is registered, and that handler reads it again on every join. Each
 * joining player first gets the cache policy, then one preload payload for each legacy URL and for
 * each named cache entry.
 */
package com.pridefen.videoplayer;

import com.pridefen.videoplayer.command.VideoCacheCommand;
import com.pridefen.videoplayer.command.VideoDeleteCommand;
import com.pridefen.videoplayer.command.VideoMuteCommand;
import com.pridefen.videoplayer.command.VideoPlaceCommand;
import com.pridefen.videoplayer.command.VideoPreloadCommand;
import com.pridefen.videoplayer.command.VideoStickCommand;
import com.pridefen.videoplayer.net.CachePolicyPayload;
import com.pridefen.videoplayer.net.PreloadPayload;
import com.pridefen.videoplayer.net.VideoPlayerNetwork;
import com.pridefen.videoplayer.registry.VideoPlayerBlockEntities;
import com.pridefen.videoplayer.registry.VideoPlayerBlocks;
import com.pridefen.videoplayer.registry.VideoPlayerItems;
import com.pridefen.videoplayer.server.MusicQuizPresence;

import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoPlayerMod implements ModInitializer {

    public static final String MOD_ID = "video_player";
    public static final Logger LOG = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        VideoPlayerBlocks.register();
        VideoPlayerBlockEntities.register();
        VideoPlayerItems.register();
        VideoPlayerNetwork.registerPayloadTypes();
        VideoPlayerNetwork.registerServerReceivers();
        MusicQuizPresence.register();
        // Values are read per join rather than cached here, so cache entries added or removed
        // later by commands reach players who join afterwards.
        VideoPlayerConfig.load();

        // Commands are registered inside the callback because the dispatcher is only handed over
        // when the event fires.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> {
            VideoStickCommand.register(dispatcher);
            VideoPlaceCommand.register(dispatcher);
            VideoDeleteCommand.register(dispatcher);
            VideoMuteCommand.register(dispatcher);
            VideoCacheCommand.register(dispatcher);
            VideoPreloadCommand.register(dispatcher);
        });

        // Push the cache policy and the auto-preload URLs to every joining
        // player.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.getPlayer();
            // Caps are sent in bytes, so the default 2048 MB per video becomes 2147483648 and 750
            // MB total becomes 786432000.
            ServerPlayNetworking.send(player, new CachePolicyPayload(
                    VideoPlayerConfig.maxPreloadBytes(),
                    VideoPlayerConfig.maxCacheBytes(),
                    VideoPlayerConfig.renderDistanceBlocks()
            ));
            int sent = 0;
            // Legacy un-named entries.
            for (String url : VideoPlayerConfig.preloadUrls()) {
                ServerPlayNetworking.send(player, new PreloadPayload(url));
                sent++;
            }
            // Named cache entries — only the URL is sent.
            for (Map.Entry<String, String> e : VideoPlayerConfig.cacheEntries().entrySet()) {
                ServerPlayNetworking.send(player, new PreloadPayload(e.getValue()));
                sent++;
            }
            // The policy payload is always sent, but the join is only logged when at least one
            // preload was sent.
            if (sent > 0) {
                LOG.info("[{}] sent policy + {} preload(s) to {}",
                        MOD_ID, sent, player.getName().getString());
            }
        });

        LOG.info("[{}] initialized", MOD_ID);
    }
}
