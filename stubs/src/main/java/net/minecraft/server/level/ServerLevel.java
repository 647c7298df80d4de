// Stand-in for Minecraft (stubs/): the server's level; changes with flag 2 reach the client.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    /**
     * Minecraft's ServerLevel also takes storage and dimension data; here the server is enough.
     */
    public ServerLevel(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }

    @Override public boolean isClientSide() { return false; }

    @Override
    protected void blockChanged(BlockPos pos, BlockState state, int flags) {
        if ((flags & Block.UPDATE_CLIENTS) != 0) server.sendBlockUpdate(pos, state);
    }
}
