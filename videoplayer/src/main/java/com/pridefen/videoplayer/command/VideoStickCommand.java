/*
 * Adds a command that gives the calling player one Video Stick. A source with no player gets a
 * failure message and result 0, and whatever the inventory cannot hold is dropped into the world
 * near the player.
 */
package com.pridefen.videoplayer.command;

import com.pridefen.videoplayer.registry.VideoPlayerItems;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** {@code /videoStick} — grants one Video Stick to the caller. */
public final class VideoStickCommand {
	private VideoStickCommand() {}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(
			Commands.literal("videoStick")
				.executes(ctx -> run(ctx.getSource())));
	}

	private static int run(CommandSourceStack source) {
		ServerPlayer player = source.getPlayer();
		if (player == null) {
			source.sendFailure(Component.literal("플레이어만 이 명령을 사용할 수 있습니다."));
			return 0;
		}
		ItemStack stack = new ItemStack(VideoPlayerItems.VIDEO_STICK);
		boolean inserted = player.getInventory().add(stack);
		// Inventory.add shrinks the stack by the amount it stored, so a partial insert leaves a
		// non-empty remainder that is dropped rather than lost.
		if (!inserted || !stack.isEmpty()) {
			player.drop(stack, false, false);
		}
		source.sendSuccess(() -> Component.literal("비디오 스틱을 지급했습니다."), false);
		return 1;
	}
}
