// Stand-in for Minecraft (stubs/): the player on the client.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

import java.util.function.Consumer;

public class LocalPlayer extends Player {
    public LocalPlayer(String name, Inventory inventory, Consumer<Component> chat) {
        super(name, inventory, chat);
    }
}
