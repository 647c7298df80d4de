package com.pridefen.videoplayer;

import com.pridefen.videoplayer.block.VideoAnchorBlockEntity;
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
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;

// 클라이언트 진입점: 네트워킹 등록, BE 렌더러 등록, 영상 재생 틱.
@Environment(EnvType.CLIENT)
public class VideoPlayerClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        ClientNetworking.register();
        BlockEntityRendererRegistry.register(VideoPlayerBlockEntities.VIDEO_ANCHOR, VideoAnchorRenderer::new);

        // 비디오 스틱을 든 채 좌클릭하면 앵커 삭제 요청을 서버로 전송.
        AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) -> {
            // The callback also fires on the server side; returning PASS there leaves the deletion
            // to the payload sent from the client.
            if (!level.isClientSide()) return InteractionResult.PASS;
            // Only the main hand is checked, so a stick held in the off hand never triggers
            // deletion.
            if (!(player.getMainHandItem().getItem() instanceof VideoStickItem)) return InteractionResult.PASS;
            // Shift 시에는 맞은 면 방향의 인접 블록에 있는 앵커를 우선 삭제.
            if (player.isShiftKeyDown()) {
                // An anchor's panel can sit flush against the struck block, so with Shift the
                // neighbour on the hit face is tried first; without Shift only the struck block
                // itself is considered.
                BlockPos facingAnchor = pos.relative(direction);
                if (level.getBlockEntity(facingAnchor) instanceof VideoAnchorBlockEntity) {
                    ClientPlayNetworking.send(new DeleteAnchorPayload(facingAnchor));
                    return InteractionResult.SUCCESS;
                }
            }
            // SUCCESS consumes the attack so the block is not also mined; any other block falls
            // through to normal breaking via PASS.
            if (level.getBlockEntity(pos) instanceof VideoAnchorBlockEntity) {
                ClientPlayNetworking.send(new DeleteAnchorPayload(pos));
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        });

        // 매 프레임 메인 렌더 시작 시 재생 틱.
        LevelRenderEvents.START_MAIN.register((LevelRenderEvents.StartMain) ctx -> VideoPlayback.tick());

        // 매 틱 거리 기반 볼륨 갱신.
        ClientTickEvents.END_CLIENT_TICK.register(VideoPlayerClient::updateDistanceGains);

        // 레벨 틱 종료 시에는 아무 작업도 하지 않는다.
        ClientTickEvents.END_LEVEL_TICK.register(world -> {
        });

        // BE 가 언로드될 때 해당 위치의 영상 재생을 정리.
        ClientBlockEntityEvents.BLOCK_ENTITY_UNLOAD.register((blockEntity, level) -> {
            if (blockEntity instanceof VideoAnchorBlockEntity) {
                // Stopping on unload keeps playback from outliving its anchor when chunks leave
                // the client.
                VideoPlayback.stop(blockEntity.getBlockPos());
            }
        });

        VideoPlayerMod.LOG.info("[{}] client initialized", VideoPlayerMod.MOD_ID);
    }

    // 매 틱 각 활성 영상의 거리 기반 감쇠 계산 → VideoPlayback.setGain() 호출.
    // 음소거(be.isMuted()) 시 0, 아니면 be.getVolume() * linear(dist).
    private static void updateDistanceGains(Minecraft client) {
        var p = client.player;
        // Both are null on the title screen or while joining a world.
        if (p == null || client.level == null) return;
        var eye = p.getEyePosition();
        for (BlockPos pos : VideoPlayback.activePositions()) {
            // Positions whose block entity is gone or not yet loaded are skipped and keep their
            // last gain.
            if (!(client.level.getBlockEntity(pos) instanceof VideoAnchorBlockEntity be)) continue;
            // 패널 중심과 플레이어 눈 위치 사이 거리로 감쇠.
            var center = be.panelCenter();
            double d = center.distanceTo(eye);
            final float maxRange = 16.0F;
            // Linear falloff clamped to 0..1, e.g. d = 4 gives t = 0.75, and d >= 16 gives 0, so a
            // volume of 0.8 at 4 blocks yields gain 0.6.
            float t = (float) Math.max(0.0, Math.min(1.0, 1.0 - d / maxRange));
            float gain = be.isMuted() ? 0.0F : be.getVolume() * t;
            VideoPlayback.setGain(pos, gain);
        }
    }
}
