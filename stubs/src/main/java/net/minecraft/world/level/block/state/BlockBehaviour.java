// Stand-in for Minecraft (stubs/): a block's properties; a block must be given its id in them.
package net.minecraft.world.level.block.state;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        if (properties.id == null) throw new NullPointerException("a block needs setId in its properties");
        this.properties = properties;
    }

    boolean isReplaceable() { return properties.replaceable; }

    public static class Properties {
        ResourceKey<Block> id;
        boolean replaceable;

        public static Properties of() { return new Properties(); }

        public Properties setId(ResourceKey<Block> id) { this.id = id; return this; }
        /** Collision, occlusion and hardness do not matter here; only replaceable() does. */
        public Properties noCollision() { return this; }
        public Properties noOcclusion() { return this; }
        public Properties instabreak() { return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties strength(float strength) { return this; }
    }
}
