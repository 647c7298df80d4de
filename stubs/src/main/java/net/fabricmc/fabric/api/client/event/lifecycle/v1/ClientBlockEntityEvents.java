// Stand-in for Fabric API (stubs/): fired when a client block entity is removed or replaced.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class ClientBlockEntityEvents {
    private ClientBlockEntityEvents() {}

    public static final Event<BlockEntityUnload> BLOCK_ENTITY_UNLOAD = new Event<>();

    @FunctionalInterface
    public interface BlockEntityUnload {
        void onUnload(BlockEntity blockEntity, ClientLevel level);
    }
}
