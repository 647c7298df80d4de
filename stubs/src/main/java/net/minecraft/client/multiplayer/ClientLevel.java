// Stand-in for Minecraft (stubs/): the client's copy of the level; a removed or replaced block entity fires BLOCK_ENTITY_UNLOAD.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientBlockEntityEvents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientLevel extends Level {
    @Override public boolean isClientSide() { return true; }

    @Override
    protected void blockEntityRemoved(BlockEntity be) {
        for (ClientBlockEntityEvents.BlockEntityUnload l : ClientBlockEntityEvents.BLOCK_ENTITY_UNLOAD.listeners()) {
            l.onUnload(be, this);
        }
    }
}
