// Stand-in for Minecraft (stubs/): the player on the server; a score holder under its name.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.ScoreHolder;

import java.util.function.Consumer;

public class ServerPlayer extends Player implements ScoreHolder {
    private final ServerLevel level;
    /**
     * Players start as full operators here; Minecraft takes the level from the server's operator
     * list.
     */
    private int permissionLevel = 4;

    public ServerPlayer(String name, ServerLevel level, Inventory inventory, Consumer<Component> chat) {
        super(name, inventory, chat);
        this.level = level;
    }

    public ServerLevel level() { return level; }

    public PermissionSet permissions() { return PermissionSet.ofLevel(permissionLevel); }

    public void setPermissionLevel(int level) { permissionLevel = level; }
}
