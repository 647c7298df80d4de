// Stand-in for Minecraft (stubs/): a stack of transforms.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new Pose(new Matrix4f())); }

    public void pushPose() {
        Pose top = poses.peek();
        poses.push(new Pose(new Matrix4f(top.pose)));
    }

    public void popPose() { poses.pop(); }

    public Pose last() { return poses.peek(); }

    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }

    public void mulPose(Quaternionf rotation) { last().pose.rotate(rotation); }

    /**
     * Each Pose here holds only the position matrix, so mulPose turns nothing else; in Minecraft a
     * Pose also keeps a normal matrix that mulPose rotates too.
     */
    public static final class Pose {
        private final Matrix4f pose;

        private Pose(Matrix4f pose) { this.pose = pose; }

        public Matrix4f pose() { return pose; }
    }
}
