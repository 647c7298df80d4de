// Stand-in for Fabric API (stubs/): which players to send to.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PlayerLookup {
    private PlayerLookup() {}

    public static Collection<ServerPlayer> all(MinecraftServer server) {
        return new ArrayList<>(server.getPlayers());
    }

    /** Every player in that level (all of it is loaded here). */
    public static Collection<ServerPlayer> tracking(ServerLevel level, BlockPos pos) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.getServer().getPlayers()) if (p.level() == level) out.add(p);
        return out;
    }
}
