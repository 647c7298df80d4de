package com.pridefen.videoplayer;

import com.pridefen.videoplayer.block.VideoAnchorBlockEntity;
import com.pridefen.videoplayer.client.MusicQuizClient;
import com.pridefen.videoplayer.client.net.ClientNetworking;
import com.pridefen.videoplayer.client.playback.VideoPlayback;
import com.pridefen.videoplayer.client.render.VideoAnchorRenderer;
import com.pridefen.videoplayer.item.VideoStickItem;
import com.pridefen.videoplayer.net.DeleteAnchorPayload;
import com.pridefen.videoplayer.registry.VideoPlayerBlockEntities;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientBlockEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelTerrainRenderContext;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.Vec3;

/**
 * Client-only entry point: registers the renderer, the stick's delete click, per-frame playback
 * ticking, per-tick distance gains, and stopping playback when an anchor unloads.
 */
@Environment(EnvType.CLIENT)
public class VideoPlayerClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        ClientNetworking.register();
        MusicQuizClient.register();
        BlockEntityRendererRegistry.register(VideoPlayerBlockEntities.VIDEO_ANCHOR, VideoAnchorRenderer::new);

        // Left-click with the video stick asks the server to delete an anchor.
        // Two targets are tried: (a) while sneaking, the anchor next to the
        // clicked face, and (b) an anchor at the clicked position itself.
        AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) -> {
            // The callback also fires on the server side; only the client sends the delete
            // request, so the server path passes through untouched.
            if (!level.isClientSide()) return InteractionResult.PASS;
            if (!(player.getMainHandItem().getItem() instanceof VideoStickItem)) {
                return InteractionResult.PASS;
            }

            // Attempt (a): sneaking, anchor adjacent to the clicked face
            if (player.isShiftKeyDown()) {
                // Sneaking checks the neighbour first, so an anchor placed against the clicked
                // face wins over one at the clicked block itself.
                BlockPos anchorPos = pos.relative(direction);
                if (level.getBlockEntity(anchorPos) instanceof VideoAnchorBlockEntity) {
                    ClientPlayNetworking.send(new DeleteAnchorPayload(anchorPos));
                    // SUCCESS ends the attack here, so the clicked block is not mined while the
                    // delete request is in flight.
                    return InteractionResult.SUCCESS;
                }
            }

            // Attempt (b): anchor at the clicked position
            if (level.getBlockEntity(pos) instanceof VideoAnchorBlockEntity) {
                ClientPlayNetworking.send(new DeleteAnchorPayload(pos));
                return InteractionResult.SUCCESS;
            }

            return InteractionResult.PASS;
        });

        // Ticking playback at the start of the main level render runs it once per frame instead of
        // once per game tick.
        LevelRenderEvents.START_MAIN.register((LevelTerrainRenderContext ctx) -> VideoPlayback.tick());

        ClientTickEvents.END_CLIENT_TICK.register((Minecraft mc) -> updateDistanceGains(mc));

        ClientTickEvents.END_LEVEL_TICK.register(world -> {
        });

        // Stopping on unload keeps playback from running on for an anchor whose chunk has left the
        // client.
        ClientBlockEntityEvents.BLOCK_ENTITY_UNLOAD.register((be, world) -> {
            if (be instanceof VideoAnchorBlockEntity) {
                VideoPlayback.stop(be.getBlockPos());
            }
        });

        VideoPlayerMod.LOG.info("[{}] client initialized", VideoPlayerMod.MOD_ID);
    }

    /**
     * Sets the gain of every active playback from its anchor's volume and mute
     * state, the listener's distance to the anchor's panel, and the MASTER and
     * PLAYERS sound category volumes. Runs every client tick so the volume
     * follows the listener as they move.
     */
    private static void updateDistanceGains(Minecraft mc) {
        LocalPlayer p = mc.player;
        // Between worlds or before joining there is no player or level, so there is nothing to
        // measure from.
        if (p == null || mc.level == null) return;
        Vec3 eye = p.getEyePosition();
        // Vanilla's category volumes (0..1) for MASTER * PLAYERS.
        float masterVol = mc.options.getSoundSourceVolume(SoundSource.MASTER);
        float playersVol = mc.options.getSoundSourceVolume(SoundSource.PLAYERS);
        float categoryScale = masterVol * playersVol;
        for (BlockPos pos : VideoPlayback.activePositions()) {
            // A position whose block entity is gone or no longer an anchor keeps its old gain
            // until stopped.
            if (!(mc.level.getBlockEntity(pos) instanceof VideoAnchorBlockEntity be)) continue;
            Vec3 center = be.panelCenter();
            double d = center.distanceTo(eye);
            // Linear falloff: 1.0 - d/16, clamped to [0,1], so audio is full
            // at the panel and silent from 16 blocks away.
            float attenuation = (float) Math.max(0.0, Math.min(1.0, 1.0 - d / 16.0));
            // Example: volume 0.5, listener 8 blocks away (attenuation 0.5), master 1.0 and
            // players 0.8 give 0.5 * 0.5 * 0.8 = 0.2.
            float gain = be.isMuted() ? 0f : (be.getVolume() * attenuation * categoryScale);
            VideoPlayback.setGain(pos, gain);
        }
    }
}
