// Stand-in for Minecraft (stubs/): how geometry is drawn, carrying its texture id.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public class RenderType {
    private final Identifier texture;

    public RenderType(Identifier texture) { this.texture = texture; }

    public Identifier texture() { return texture; }
}
