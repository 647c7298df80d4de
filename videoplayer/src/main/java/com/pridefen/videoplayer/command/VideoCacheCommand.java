/*
 * Registers the operator-only videoCache command tree, whose add, list, remove and clear branches
 * edit the named URL entries held by VideoPlayerConfig and then tell clients what changed. Each
 * branch that changes entries updates the config first and only then loops over every connected
 * player, sending one payload per player and counting the sends for the feedback line. add sends
 * the new URL so clients can preload it, remove sends the removed URL, and clear sends a payload
 * with no URL; list only reads the config and sends nothing over the network. Every handler
 * returns 0 on refusal and a positive count on success.
 */
package com.pridefen.videoplayer.command;

import com.pridefen.videoplayer.VideoPlayerConfig;
import com.pridefen.videoplayer.net.ClearCachePayload;
import com.pridefen.videoplayer.net.DeleteCachePayload;
import com.pridefen.videoplayer.net.PreloadPayload;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.net.URI;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/**
 * {@code /videoCache add|list|remove|clear} — manages named cache entries.
 * {@code add <name> <url>} stores the mapping in the config and broadcasts a
 * {@link PreloadPayload} to every connected client; {@code remove} and
 * {@code clear} broadcast the matching delete / clear payloads.
 */
public final class VideoCacheCommand {

    private VideoCacheCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(build("videoCache"));
    }

    /**
     * All four branches share the single requires check on the root literal, so the gamemaster
     * permission gates every subcommand; name is a single word while url is greedy, so it takes
     * the rest of the line including any spaces.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> build(String root) {
        return Commands.literal(root)
                .requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.literal("add")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .then(Commands.argument("url", StringArgumentType.greedyString())
                                        .executes(VideoCacheCommand::runAdd))))
                .then(Commands.literal("list").executes(VideoCacheCommand::runList))
                .then(Commands.literal("remove")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(VideoCacheCommand::runRemove)))
                .then(Commands.literal("clear").executes(VideoCacheCommand::runClear));
    }

    /**
     * Entries are cleared from the config before the broadcast, and the clear payload goes to
     * every player even when the config held no entries, so clients receive it either way.
     */
    private static int runClear(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        List<String> urls = VideoPlayerConfig.clearCacheEntries();   // removed entries, used for the count
        MinecraftServer server = src.getServer();
        ClearCachePayload payload = new ClearCachePayload();
        int clients = 0;
        for (ServerPlayer p : PlayerLookup.all(server)) {
            ServerPlayNetworking.send(p, payload);
            clients++;
        }
        final int sentFinal = clients;
        final int countFinal = urls.size();
        src.sendSuccess(() -> Component.literal(
                "[videocache] 전체 삭제: 등록 항목 " + countFinal + "개 제거 + " + sentFinal + " 클라이언트 디스크 캐시 전체 wipe"
        ), false);
        // The result is never below 1, so an empty clear still counts as a success: 0 removed
        // entries returns 1, while 3 removed entries returns 3.
        return Math.max(countFinal, 1);
    }

    private static int runAdd(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        String name = StringArgumentType.getString(ctx, "name").trim();
        String url  = StringArgumentType.getString(ctx, "url").trim();

        // The name must be 1 to 64 characters after trimming; a 65-character name is refused
        // before the config is touched.
        if (name.isEmpty() || name.length() > 64) {
            src.sendFailure(Component.literal("이름은 1~64자여야 합니다"));
            return 0;
        }
        if (url.isEmpty() || !(url.startsWith("http://") || url.startsWith("https://"))) {
            src.sendFailure(Component.literal("url 은 http:// 또는 https:// 로 시작해야 합니다"));
            return 0;
        }
        // URLs longer than 256 characters are refused, the same cap the place command applies to
        // the URL it stores.
        if (url.length() > 256) {
            src.sendFailure(Component.literal("url 이 너무 깁니다 (최대 256자)"));
            return 0;
        }

        // A name already mapped to a URL is refused here with its own message; the boolean from
        // addCacheEntry is still checked below because saving can fail for other reasons.
        if (VideoPlayerConfig.cacheUrl(name) != null) {
            src.sendFailure(Component.literal("이미 사용 중인 이름입니다: " + name));
            return 0;
        }
        if (!VideoPlayerConfig.addCacheEntry(name, url)) {
            src.sendFailure(Component.literal("저장 실패: 이름 중복 또는 IO 오류"));
            return 0;
        }

        // The preload goes out only after the entry is saved, so a failed save never reaches
        // clients; sent counts the players the payload was handed to.
        MinecraftServer server = src.getServer();
        PreloadPayload payload = new PreloadPayload(url);
        int sent = 0;
        for (ServerPlayer p : PlayerLookup.all(server)) {
            ServerPlayNetworking.send(p, payload);
            sent++;
        }
        final int sentFinal = sent;
        src.sendSuccess(
                () -> Component.literal("[videocache] 추가됨: " + name + " → " + url
                        + "  (" + sentFinal + " 클라이언트에 preload 전송)"),
                false
        );
        // Success returns 1 regardless of how many players received the payload, including none.
        return 1;
    }

    /**
     * Lists the entries with one chat line each, returning 0 when the config is empty and
     * otherwise the number of entries shown.
     */
    private static int runList(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        Map<String, String> entries = VideoPlayerConfig.cacheEntries();
        if (entries.isEmpty()) {
            src.sendSuccess(
                    () -> Component.literal("[videocache] 저장된 항목이 없습니다").withStyle(ChatFormatting.GRAY),
                    false);
            return 0;
        }
        src.sendSuccess(
                () -> Component.literal("[videocache] 저장된 항목 " + entries.size() + "개:").withStyle(ChatFormatting.YELLOW),
                false);
        for (Map.Entry<String, String> e : entries.entrySet()) {
            String url = e.getValue();
            // Wrap the URL in a `ClickEvent.OpenUrl` so clicking it in chat opens
            // the browser. Cyan + underline mimics standard hyperlink styling so
            // it reads as clickable in the chat HUD.
            ClickEvent.OpenUrl clickEvent;
            try {
                clickEvent = new ClickEvent.OpenUrl(URI.create(url));
            } catch (Throwable t) {
                // Malformed URL — fall back to a non-clickable line so the
                // listing still completes instead of crashing the command.
                clickEvent = null;
            }
            Style urlStyle = Style.EMPTY.withColor(ChatFormatting.AQUA).withUnderlined(true);
            if (clickEvent != null) urlStyle = urlStyle.withClickEvent(clickEvent);
            MutableComponent line = Component.literal(" • " + e.getKey() + " : ")
                    .withStyle(ChatFormatting.WHITE)
                    .append(Component.literal(url).withStyle(urlStyle));
            // line is built fresh in each pass of the loop, so each supplier captures that pass's
            // own component.
            src.sendSuccess(() -> line, false);
        }
        return entries.size();
    }

    /**
     * Removal happens in the config first; a null result means no entry had that name, and nothing
     * is sent to clients.
     */
    private static int runRemove(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        String name = StringArgumentType.getString(ctx, "name").trim();

        String url = VideoPlayerConfig.removeCacheEntry(name);
        if (url == null) {
            src.sendFailure(Component.literal("해당 이름의 항목이 없습니다: " + name));
            return 0;
        }

        MinecraftServer server = src.getServer();
        // Clients receive the removed URL rather than the name, so the delete payload refers to
        // the same address that add's preload carried.
        DeleteCachePayload payload = new DeleteCachePayload(url);
        int sent = 0;
        for (ServerPlayer p : PlayerLookup.all(server)) {
            ServerPlayNetworking.send(p, payload);
            sent++;
        }
        final int sentFinal = sent;
        src.sendSuccess(
                () -> Component.literal("[videocache] 삭제됨: " + name + " → " + url
                        + "  (" + sentFinal + " 클라이언트에 cache_delete 전송)"),
                false);
        return 1;
    }
}
