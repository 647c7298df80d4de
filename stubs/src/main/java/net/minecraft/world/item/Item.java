// Stand-in for Minecraft (stubs/): an item type; it must be given its id in its properties.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

public class Item {
    public Item(Properties properties) {
        if (properties.id == null) throw new NullPointerException("an item needs setId in its properties");
    }

    /** Right-click on a block. */
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public static class Properties {
        ResourceKey<Item> id;

        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }
        /** Stacks never merge here (each add takes an empty slot), so the size is not kept. */
        public Properties stacksTo(int max) { return this; }
    }
}
