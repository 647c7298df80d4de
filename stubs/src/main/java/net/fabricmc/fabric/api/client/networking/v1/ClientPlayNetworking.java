// Stand-in for Fabric API (stubs/): client-side payload receivers, and sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.Game;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public interface Context {
        Minecraft client();
        LocalPlayer player();
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Encodes with the serverbound codec (IllegalArgumentException when none) and queues it for the server. */
    public static void send(CustomPacketPayload payload) {
        Game.current().sendToServer(payload);
    }

    /** True when the server has a receiver for that type. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return ServerPlayNetworking.receiver(type.id()) != null;
    }

    public static PlayPayloadHandler<?> receiver(Identifier id) { return RECEIVERS.get(id); }

    public static void clearReceivers() { RECEIVERS.clear(); }
}
