/*
 * Registers the mod's items the same way as the blocks. The helper builds a key under the mod
 * namespace, hands fresh properties carrying that key to the factory, and registers the result.
 * The video stick is limited to a stack size of one.
 */
package com.pridefen.videoplayer.registry;

import com.pridefen.videoplayer.VideoPlayerMod;
import com.pridefen.videoplayer.item.VideoStickItem;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public final class VideoPlayerItems {
    private VideoPlayerItems() {}

    public static final Item VIDEO_STICK = register(
        "video_stick",
        props -> new VideoStickItem(props.stacksTo(1))
    );

    /**
     * The body is empty; calling it forces class initialization, which runs the item registration
     * above.
     */
    public static void register() {}

    @FunctionalInterface
    private interface ItemFactory<I extends Item> {
        I create(Item.Properties props);
    }

    private static <I extends Item> I register(String name, ItemFactory<I> factory) {
        Identifier id = Identifier.fromNamespaceAndPath(VideoPlayerMod.MOD_ID, name);
        ResourceKey<Item> key = ResourceKey.create(BuiltInRegistries.ITEM.key(), id);
        I item = factory.create(new Item.Properties().setId(key));
        return Registry.register(BuiltInRegistries.ITEM, key, item);
    }
}
