// Stand-in for Minecraft (stubs/): the player on the client.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

import java.util.function.Consumer;

public class LocalPlayer extends Player {
    private final ClientLevel level;

    public LocalPlayer(String name, ClientLevel level, Inventory inventory, Consumer<Component> chat) {
        super(name, inventory, chat);
        this.level = level;
    }

    @Override public ClientLevel level() { return level; }
}
