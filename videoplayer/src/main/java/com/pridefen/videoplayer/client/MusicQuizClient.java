package com.pridefen.videoplayer.client;

import com.pridefen.videoplayer.net.MqHelloPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * Sends a periodic hello to the server: once on join, then again at a fixed tick interval
 * while in a level, whenever the server accepts the payload.
 */
@Environment(EnvType.CLIENT)
public final class MusicQuizClient {
    private MusicQuizClient() {}

    /** Send a hello roughly every 5 seconds. */
    private static final int RESEND_INTERVAL_TICKS = 100;
    private static int tickCounter = 0;

    public static void register() {
        // Send as soon as the connection is established.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> send());

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Resets while out of a level, so the first resend after joining comes a full interval
            // later. The JOIN handler covers the immediate send.
            if (client.level == null) { tickCounter = 0; return; }
            tickCounter++;
            // 100 ticks is 5 seconds at 20 ticks per second.
            if (tickCounter >= RESEND_INTERVAL_TICKS) {
                tickCounter = 0;
                send();
            }
        });
    }

    private static void send() {
        // Skips silently when the server has not registered the payload type, so servers without
        // this channel are never sent it.
        if (ClientPlayNetworking.canSend(MqHelloPayload.TYPE)) {
            ClientPlayNetworking.send(new MqHelloPayload(MqHelloPayload.CURRENT_VERSION));
        }
    }
}
