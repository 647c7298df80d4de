// Stand-in for Fabric API (stubs/): the renderer of each block entity type.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BlockEntityRendererRegistry {
    private BlockEntityRendererRegistry() {}

    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> PROVIDERS = new ConcurrentHashMap<>();

    public static <E extends BlockEntity, S extends BlockEntityRenderState> void register(
            BlockEntityType<? extends E> type, BlockEntityRendererProvider<E, S> provider) {
        PROVIDERS.put(type, provider);
    }

    public static Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> providers() { return PROVIDERS; }
}
