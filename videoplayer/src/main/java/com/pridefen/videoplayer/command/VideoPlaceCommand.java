/*
 * Registers the operator-only videoPlace command, which puts a video anchor block at a loaded
 * position, sets its facing, size and URL, and sends the resulting NBT to the players tracking
 * that position. Arguments are checked in order, facing, then URL resolution, then URL length, and
 * any failure returns 0 before the world is changed. Width and height are limited to 1 through 32
 * by the argument types themselves, so run never sees other values. The url argument may be a raw
 * address or a cache name, which VideoPlayerConfig.resolveUrlOrName turns into an address.
 */
package com.pridefen.videoplayer.command;

import com.pridefen.videoplayer.VideoPlayerConfig;
import com.pridefen.videoplayer.block.VideoAnchorBlockEntity;
import com.pridefen.videoplayer.net.SyncAnchorPayload;
import com.pridefen.videoplayer.registry.VideoPlayerBlocks;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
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
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * {@code /videoPlace x y z facing width height url}
 *
 * <p>Places an anchor block, configures it and syncs it to tracking clients.
 * Uses {@link BlockPosArgument} for x/y/z so ~/^ coordinate forms work.
 */
public final class VideoPlaceCommand {

    private VideoPlaceCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(build("videoPlace"));
    }

    /**
     * Each argument nests inside the previous one, so all of them must be given; the greedy url
     * comes last because it consumes the rest of the line.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> build(String name) {
        return Commands.literal(name)
                .requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .then(Commands.argument("facing", StringArgumentType.word())
                                .then(Commands.argument("width", IntegerArgumentType.integer(1, 32))
                                        .then(Commands.argument("height", IntegerArgumentType.integer(1, 32))
                                                .then(Commands.argument("url", StringArgumentType.greedyString())
                                                        .executes(VideoPlaceCommand::run))))));
    }

    private static int run(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerLevel level = src.getLevel();
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
        // Facing is read as a plain word and matched by directionFromName, so an unknown word
        // gives a specific error message rather than a parse error.
        Direction facing = directionFromName(StringArgumentType.getString(ctx, "facing"));
        if (facing == null) {
            src.sendFailure(Component.literal("facing must be north/south/east/west/up/down"));
            return 0;
        }
        int width = IntegerArgumentType.getInteger(ctx, "width");
        int height = IntegerArgumentType.getInteger(ctx, "height");
        // Accept either a raw http(s):// URL or a name registered via /videoCache add.
        String raw = StringArgumentType.getString(ctx, "url").trim();
        // A null result means the text was neither a usable address nor a registered name.
        String url = VideoPlayerConfig.resolveUrlOrName(raw);
        if (url == null) {
            src.sendFailure(Component.literal(
                    "url 은 http(s):// 로 시작하거나 /videoCache add 로 등록된 이름이어야 합니다: " + raw
            ));
            return 0;
        }
        // A longer URL is refused rather than cut, since a cut address cannot play.
        if (url.length() > 256) {
            src.sendFailure(Component.literal("url too long (max 256)"));
            return 0;
        }

        // Whatever block stood at pos is replaced with the default anchor state; the block entity
        // is fetched afterwards so the setters act on the entity belonging to the new block.
        level.setBlock(pos, VideoPlayerBlocks.VIDEO_ANCHOR.defaultBlockState(), Block.UPDATE_ALL);
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof VideoAnchorBlockEntity anchor) {
            anchor.setFacing(facing);
            anchor.setWidth(width);
            anchor.setHeight(height);
            anchor.setUrl(url);
            // The NBT is built once after every setter has run, and the same tag goes to each
            // tracking player.
            CompoundTag nbt = anchor.toNbt();
            for (ServerPlayer p : PlayerLookup.tracking(level, pos)) {
                ServerPlayNetworking.send(p, new SyncAnchorPayload(pos, nbt));
            }
            src.sendSuccess(() -> Component.literal("anchor placed at " + pos.toShortString()), true);
            return 1;
        }
        // Reached when the position holds no anchor block entity after the placement.
        src.sendFailure(Component.literal("failed to place anchor"));
        return 0;
    }

    /**
     * Matches a direction's serialized name ignoring case, so North and NORTH both give
     * Direction.NORTH; null or an unknown word returns null.
     */
    private static Direction directionFromName(String name) {
        if (name == null) return null;
        for (Direction d : Direction.values()) {
            if (d.getSerializedName().equalsIgnoreCase(name)) {
                return d;
            }
        }
        return null;
    }
}
