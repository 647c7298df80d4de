// Stand-in for Fabric API (stubs/): server-side payload receivers, and sending to a player.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.Game;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    /**
     * Fabric API's Context also offers responseSender(); here there are only the player and the
     * server.
     */
    public interface Context {
        ServerPlayer player();
        MinecraftServer server();
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Encodes with the clientbound codec (IllegalArgumentException when none) and queues it for the client. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        Game.current().sendToClient(player, payload);
    }

    public static PlayPayloadHandler<?> receiver(Identifier id) { return RECEIVERS.get(id); }

    public static void clearReceivers() { RECEIVERS.clear(); }
}
