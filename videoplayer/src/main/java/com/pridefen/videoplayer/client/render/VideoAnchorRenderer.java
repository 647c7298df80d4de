package com.pridefen.videoplayer.client.render;

import com.pridefen.videoplayer.block.VideoAnchorBlockEntity;
import com.pridefen.videoplayer.client.ClientPolicy;
import com.pridefen.videoplayer.client.playback.VideoPlayback;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Video anchor renderer — submits a single textured quad that fills the
 * block's {@code (width × height)} footprint. The texture is the current
 * video frame; see {@link VideoPlayback}.
 *
 * <p>Geometry is drawn with {@link RenderTypes#entitySolid}.
 */
@Environment(EnvType.CLIENT)
public class VideoAnchorRenderer implements BlockEntityRenderer<VideoAnchorBlockEntity, VideoAnchorRenderer.State> {

    /** Offset (held in front of the wall) so the quad doesn't z-fight with the block. */
    private static final float SURFACE_EPSILON = 0.02F;

    public VideoAnchorRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(
            VideoAnchorBlockEntity be,
            State state,
            float partialTick,
            Vec3 cameraPos,
            ModelFeatureRenderer.CrumblingOverlay crumblingOverlay
    ) {
        // Extract only the base state plus the video-specific fields.
        BlockEntityRenderState.extractBase(be, state, crumblingOverlay);
        // Width and height are whole blocks; the quad spans 0..width by 0..height in local units,
        // so a 3×2 anchor covers three blocks across and two up.
        state.width = be.getWidth();
        state.height = be.getHeight();
        state.facing = be.getFacing();
        // Starts playback if needed and returns the frame texture.
        state.textureId = VideoPlayback.getOrStart(be);
    }

    @Override
    public void submit(
            State state,
            PoseStack pose,
            SubmitNodeCollector collector,
            CameraRenderState camera
    ) {
        Identifier tex = state.textureId;
        if (tex == null) {
            // No video source yet — submit nothing.
            return;
        }
        float w = state.width;
        float h = state.height;
        int light = state.lightCoords;
        // Falls back to north when facing is null, which matches the State default.
        Direction facing = state.facing == null ? Direction.NORTH : state.facing;

        pose.pushPose();
        // Rotate around the block centre to face the requested direction,
        // then move the quad's origin to the block corner just in front of
        // the face.
        pose.translate(0.5F, 0.5F, 0.5F);
        applyFaceRotation(pose, facing);
        // The z offset of -0.48 puts the plane at local z = 0.02, in front of the rotated face by
        // SURFACE_EPSILON. Changing either value without the other moves the quad away from the
        // face.
        pose.translate(-0.5F, -0.5F, -0.48F);

        // Cache the resolved pose matrix so the submitCustomGeometry
        // lambda doesn't reference the (mutable) `pose` we popPose below.
        Matrix4f mat = new Matrix4f(pose.last().pose());
        // addVertex applies the matrix only to the position, so the local +Z normal is turned by
        // the same matrix here, once per quad, to face the way the quad does.
        Vector3f n = mat.transformDirection(new Vector3f(0f, 0f, 1f));
        RenderType renderType = RenderTypes.entitySolid(tex);
        collector.submitCustomGeometry(pose, renderType, (poseUnused, vc) -> {
            // Counter-clockwise from bottom-left with v flipped (v=1 at y=0), so the top of the
            // frame sits at y = h and the image is upright.
            emit(vc, mat, n, 0,  0, 0, 0, 1, light);
            emit(vc, mat, n, w,  0, 0, 1, 1, light);
            emit(vc, mat, n, w,  h, 0, 1, 0, light);
            emit(vc, mat, n, 0,  h, 0, 0, 0, light);
        });
        pose.popPose();
    }

    /** Rotate the rest-state (south-facing) plane to the requested face. */
    private static void applyFaceRotation(PoseStack pose, Direction facing) {
        // Each case turns the local +Z normal toward its face. For example, YP 90 maps +Z to +X
        // (east), and XP -90 maps +Z to +Y (up).
        switch (facing) {
            case NORTH -> {
                pose.mulPose(Axis.YP.rotationDegrees(180));
            }
            case SOUTH -> {
                // No rotation: rest-state already faces south.
            }
            case EAST -> {
                pose.mulPose(Axis.YP.rotationDegrees(90));
            }
            case WEST -> {
                pose.mulPose(Axis.YP.rotationDegrees(-90));
            }
            case UP -> {
                pose.mulPose(Axis.XP.rotationDegrees(-90));
            }
            case DOWN -> {
                pose.mulPose(Axis.XP.rotationDegrees(90));
            }
        }
    }

    /**
     * Per-vertex emit.
     *
     * <p>{@code entity_solid} lighting is driven by a per-vertex NORMAL, so
     * each vertex gets a normal along +Z of the quad's local space.
     *
     * <p>UV (0,0) = top-left of the video frame.
     */
    private static void emit(
            VertexConsumer vc,
            Matrix4f mat,
            Vector3f n,
            float x, float y, float z,
            float u, float v,
            int light
    ) {
        vc.addVertex(mat, x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(n.x(), n.y(), n.z());
    }

    public boolean shouldRenderOffScreen() {
        // Keep extracting and submitting even when the block entity is
        // outside the camera frustum.
        return true;
    }

    public int getViewDistance() {
        // The anchor stays visible out to the distance that client policy allows, not the vanilla
        // block-entity default.
        return ClientPolicy.renderDistanceBlocks();
    }

    /** {@link net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState} carrying video-specific data. */
    public static final class State extends BlockEntityRenderState {
        public Identifier textureId;
        public int width = 1;
        public int height = 1;
        public Direction facing = Direction.NORTH;
    }
}
