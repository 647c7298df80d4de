// Stand-in for Minecraft (stubs/): collects what a renderer submits for the frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

public interface SubmitNodeCollector {
    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    void submitCustomGeometry(PoseStack pose, RenderType renderType, CustomGeometryRenderer renderer);
}
