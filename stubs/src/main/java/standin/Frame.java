// Stand-in host (stubs/): records the quads renderers submit in one frame, in world coordinates.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.List;

public final class Frame implements SubmitNodeCollector {
    /** One vertex: world position, colour, uv, overlay, light and normal. */
    public static final class Vertex {
        public Vec3 pos;
        public int[] color;
        public float u, v;
        public int overlay, light;
        public float[] normal;
    }

    public record Quad(RenderType renderType, List<Vertex> vertices) {
    }

    private final Vec3 camera;
    private final List<Quad> quads = new ArrayList<>();

    public Frame(Vec3 camera) { this.camera = camera; }

    public List<Quad> quads() { return quads; }

    @Override
    public void submitCustomGeometry(PoseStack pose, RenderType renderType, CustomGeometryRenderer renderer) {
        List<Vertex> vertices = new ArrayList<>();
        renderer.render(pose.last(), new VertexConsumer() {
            private Vertex current;

            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                current = new Vertex();
                // Renderers submit positions relative to the camera, so adding it gives world
                // coordinates.
                current.pos = camera.add(x, y, z);
                vertices.add(current);
                return this;
            }

            @Override public VertexConsumer setColor(int r, int g, int b, int a) { current.color = new int[]{r, g, b, a}; return this; }
            @Override public VertexConsumer setUv(float u, float v) { current.u = u; current.v = v; return this; }
            @Override public VertexConsumer setOverlay(int overlay) { current.overlay = overlay; return this; }
            @Override public VertexConsumer setLight(int light) { current.light = light; return this; }
            @Override public VertexConsumer setNormal(float x, float y, float z) { current.normal = new float[]{x, y, z}; return this; }
        });
        // A final group of fewer than four vertices is dropped.
        for (int i = 0; i + 4 <= vertices.size(); i += 4) quads.add(new Quad(renderType, vertices.subList(i, i + 4)));
    }
}
