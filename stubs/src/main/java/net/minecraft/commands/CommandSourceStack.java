// Stand-in for Minecraft (stubs/): who runs a command, where, with what permissions, and where replies go.
package net.minecraft.commands;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.phys.Vec3;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final ServerPlayer player;
    private final Vec3 position;
    private final PermissionSet permissions;
    private final Consumer<Component> output;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, ServerPlayer player, Vec3 position,
                              PermissionSet permissions, Consumer<Component> output) {
        this.server = server;
        this.level = level;
        this.player = player;
        this.position = position;
        this.permissions = permissions;
        this.output = output;
    }

    public PermissionSet permissions() { return permissions; }
    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    /** Null for the server console. */
    public ServerPlayer getPlayer() { return player; }
    public Vec3 getPosition() { return position; }

    /**
     * broadcastToOps is ignored here; Minecraft also tells online operators when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) { output.accept(message.get()); }

    /**
     * The message is flattened to plain text before it turns red here, which drops its own styles
     * and click events; Minecraft keeps them.
     */
    public void sendFailure(Component message) {
        output.accept(Component.literal(message.getString()).withStyle(ChatFormatting.RED));
    }
}
