// Stand-in for Minecraft (stubs/): the integrated server: one level, its players, scoreboard and task queue.
package net.minecraft.server;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class MinecraftServer {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Scoreboard scoreboard = new Scoreboard();
    private final ServerLevel overworld = new ServerLevel(this);
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final BiConsumer<BlockPos, BlockState> blockUpdates;
    private final Consumer<Component> console;

    /** blockUpdates carries level changes to the client; console shows what the server console is told. */
    public MinecraftServer(BiConsumer<BlockPos, BlockState> blockUpdates, Consumer<Component> console) {
        this.blockUpdates = blockUpdates;
        this.console = console;
    }

    /** Queues a task for the next tick; safe from any thread. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the tasks queued before this call. */
    public void runTasks() {
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
    }

    public Scoreboard getScoreboard() { return scoreboard; }
    public ServerLevel overworld() { return overworld; }
    public List<ServerPlayer> getPlayers() { return players; }

    public void sendBlockUpdate(BlockPos pos, BlockState state) { blockUpdates.accept(pos, state); }

    /** The server console as a command source: no player, every permission. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld, null, Vec3.atCenterOf(new BlockPos(0, 64, 0)),
                PermissionSet.ofLevel(4), console);
    }
}
