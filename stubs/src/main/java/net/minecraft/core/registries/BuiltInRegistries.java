// Stand-in for Minecraft (stubs/): the game's registries that the mod adds to.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /**
     * Unknown ids give null here; Minecraft's block and item registries fall back to air.
     */
    public static final Registry<Block> BLOCK = new Registry<>(ResourceKey.createRegistryKey(Identifier.parse("block")));
    public static final Registry<Item> ITEM = new Registry<>(ResourceKey.createRegistryKey(Identifier.parse("item")));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE =
            new Registry<>(ResourceKey.createRegistryKey(Identifier.parse("block_entity_type")));
}
