/*
 * Marks mod presence on the scoreboard objective mq_video_mod, but only if that objective already
 * exists, since neither path creates it. Each server tick writes 1 for the name-only holder
 * #server. Each MqHelloPayload received from a client writes 1 for the sending player.
 */
package com.pridefen.videoplayer.server;

import com.pridefen.videoplayer.VideoPlayerMod;
import com.pridefen.videoplayer.net.MqHelloPayload;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ScoreHolder;
import net.minecraft.world.scores.Scoreboard;

public final class MusicQuizPresence {
    private static final String OBJECTIVE = "mq_video_mod";
    private static final String SERVER_HOLDER = "#server";

    private MusicQuizPresence() {}

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(MusicQuizPresence::onServerTick);
        ServerPlayNetworking.registerGlobalReceiver(
            MqHelloPayload.TYPE,
            (MqHelloPayload payload, ServerPlayNetworking.Context context) -> {
                ServerPlayer player = context.player();
                MinecraftServer server = context.server();
                // The player and server are taken from the packet context, and the scoreboard
                // write is queued through server.execute.
                server.execute(() -> markPlayerPresent(server, player));
            }
        );
    }

    private static void onServerTick(MinecraftServer server) {
        Scoreboard sb = server.getScoreboard();
        Objective obj = sb.getObjective(OBJECTIVE);
        if (obj == null) return;
        // Because this is rewritten every tick, the flag returns on the next tick after the
        // objective is created or the score is cleared.
        sb.getOrCreatePlayerScore(ScoreHolder.forNameOnly(SERVER_HOLDER), obj).set(1);
    }

    private static void markPlayerPresent(MinecraftServer server, ServerPlayer player) {
        Scoreboard sb = server.getScoreboard();
        Objective obj = sb.getObjective(OBJECTIVE);
        if (obj == null) {
            VideoPlayerMod.LOG.debug(
                "[{}] mq hello from {} but objective '{}' not present",
                VideoPlayerMod.MOD_ID,
                player.getName().getString(),
                OBJECTIVE
            );
            return;
        }
        // The score is set rather than incremented, so repeated hellos leave it at 1; this class
        // never clears it when the player leaves.
        sb.getOrCreatePlayerScore(player, obj).set(1);
    }
}
