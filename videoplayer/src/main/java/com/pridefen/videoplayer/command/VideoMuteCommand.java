/*
 * Registers the operator-only videoMute command, which sets the mute flag on an existing anchor
 * and pushes the anchor's full NBT to every player tracking its position so their copies pick up
 * the new flag. The on/off word is parsed before the block is looked up, and nothing is changed
 * when either step fails.
 */
package com.pridefen.videoplayer.command;

import com.pridefen.videoplayer.block.VideoAnchorBlockEntity;
import com.pridefen.videoplayer.net.SyncAnchorPayload;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * {@code /videoMute x y z on|off} — toggle the anchor's mute flag and
 * resync to clients.
 */
public final class VideoMuteCommand {

    private VideoMuteCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(build("videoMute"));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> build(String name) {
        return Commands.literal(name)
                .requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .then(Commands.argument("state", StringArgumentType.word())
                                .executes(VideoMuteCommand::run)));
    }

    private static int run(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerLevel level = src.getLevel();
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
        // Lower-casing makes the word case-insensitive: ON, True and off are all accepted.
        String state = StringArgumentType.getString(ctx, "state").toLowerCase();

        boolean muted;
        // Only the four words on, true, off and false are accepted; anything else, such as yes,
        // fails before the block is inspected.
        if ("on".equals(state) || "true".equals(state)) muted = true;
        else if ("off".equals(state) || "false".equals(state)) muted = false;
        else {
            src.sendFailure(Component.literal("state must be on/off"));
            return 0;
        }

        BlockEntity be = level.getBlockEntity(pos);
        // Only a video anchor block entity can be muted; any other block returns 0 with no flag
        // touched.
        if (!(be instanceof VideoAnchorBlockEntity anchor)) {
            src.sendFailure(Component.literal("no anchor at that position"));
            return 0;
        }
        anchor.setMuted(muted);
        // The flag is set before the sync so the NBT written for each tracking player already
        // holds it; players not tracking the position receive nothing here.
        for (ServerPlayer p : PlayerLookup.tracking(level, pos)) {
            ServerPlayNetworking.send(p, new SyncAnchorPayload(pos, anchor.toNbt()));
        }
        src.sendSuccess(() -> Component.literal("anchor " + (muted ? "muted" : "unmuted")), true);
        return 1;
    }
}
