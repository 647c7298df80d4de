/*
 * Registers a gamemaster-only command under two spellings that takes a URL and sends a preload
 * packet carrying it to every connected player. Brigadier routes execution to run, which checks
 * the trimmed URL, builds one payload reused for all sends, and returns how many players it
 * reached.
 */
package com.pridefen.videoplayer.command;

import com.pridefen.videoplayer.net.PreloadPayload;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/**
 * /videoPreload 명령 (두 alias): 접속한 모든 클라이언트에 preload 요청을 전송.
 * 게임마스터 권한 필요.
 */
public final class VideoPreloadCommand {

    private VideoPreloadCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(build("videoPreload"));
        // Brigadier literals are case-sensitive, so the lowercase spelling is registered as its
        // own tree built the same way.
        dispatcher.register(build("videopreload"));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> build(String name) {
        // greedyString takes the rest of the input as the URL, and requires hides the command from
        // sources without gamemaster permission.
        return Commands.literal(name)
            .requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
            .then(
                Commands.argument("url", StringArgumentType.greedyString())
                    .executes(VideoPreloadCommand::run)
            );
    }

    private static int run(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        // Trimming first means input of only spaces fails the empty check.
        String url = StringArgumentType.getString(ctx, "url").trim();
        if (url.isEmpty()) {
            src.sendFailure(Component.literal("url is required"));
            return 0;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            src.sendFailure(Component.literal("url must be http:// or https://"));
            return 0;
        }
        // The limit applies after trimming, so 256 characters pass and 257 fail.
        if (url.length() > 256) {
            src.sendFailure(Component.literal("url too long (max 256)"));
            return 0;
        }

        MinecraftServer server = src.getServer();
        PreloadPayload payload = new PreloadPayload(url);

        int sent = 0;
        // With nobody online the loop never runs and the command reports and returns 0.
        for (ServerPlayer p : PlayerLookup.all(server)) {
            ServerPlayNetworking.send(p, payload);
            sent++;
        }

        // The lambda needs an effectively final copy of the counter.
        final int sentFinal = sent;
        src.sendSuccess(
            () -> Component.literal(
                "preload 요청을 " + sentFinal + " 클라이언트에 전송: " + payload.url()
                    + " (완료 알림 후 재생하세요)"
            ),
            false
        );
        return sent;
    }
}
