/*
 * Registers the operator-only videoDelete command, which turns the block at a loaded position into
 * air, but only when that position holds a video anchor block entity.
 */
package com.pridefen.videoplayer.command;

import com.pridefen.videoplayer.block.VideoAnchorBlockEntity;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * {@code /videoDelete x y z} — replace the anchor block at the given position
 * with air.
 */
public final class VideoDeleteCommand {

    private VideoDeleteCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(build("videoDelete"));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> build(String name) {
        return Commands.literal(name)
                .requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .executes(VideoDeleteCommand::run));
    }

    /**
     * getLoadedBlockPos throws a command syntax exception when the position is not loaded, so the
     * handler only ever inspects loaded blocks.
     */
    private static int run(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerLevel level = src.getLevel();
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
        BlockEntity be = level.getBlockEntity(pos);
        // Any other block, including plain air, fails with 0 and is left unchanged.
        if (!(be instanceof VideoAnchorBlockEntity)) {
            src.sendFailure(Component.literal("no anchor at that position"));
            return 0;
        }
        // UPDATE_ALL notifies neighbouring blocks and sends the change to clients, and replacing
        // the block drops its block entity.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // Passing true also broadcasts this feedback line to other operators.
        src.sendSuccess(() -> Component.literal("anchor deleted at " + pos.toShortString()), true);
        return 1;
    }
}
