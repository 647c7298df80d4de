// Stand-in for Minecraft (stubs/): three block coordinates, each absolute or ~ / ~N relative to the source.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public class BlockPosArgument implements ArgumentType<BlockPosArgument.Coordinates> {

    /** Each axis: the number, and whether it is added to the source's block position. */
    public record Coordinates(int x, boolean relX, int y, boolean relY, int z, boolean relZ) {
        public BlockPos getBlockPos(CommandSourceStack source) {
            BlockPos at = BlockPos.containing(source.getPosition());
            return new BlockPos(relX ? at.getX() + x : x, relY ? at.getY() + y : y, relZ ? at.getZ() + z : z);
        }
    }

    public static BlockPosArgument blockPos() { return new BlockPosArgument(); }

    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        BlockPos pos = context.getArgument(name, Coordinates.class).getBlockPos(source);
        // Only the build height is checked here; Minecraft's getLoadedBlockPos also fails when the
        // position's chunk is not loaded.
        if (source.getLevel().isOutsideBuildHeight(pos)) throw new CommandSyntaxException("position " + pos.toShortString() + " is outside the build height");
        return pos;
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        // Only absolute and ~ coordinates are read here; Minecraft also accepts ^ coordinates,
        // measured along the source's facing.
        int[] values = new int[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw new CommandSyntaxException("three coordinates are needed");
                reader.skip();
            }
            if (reader.canRead() && reader.peek() == '~') {
                reader.skip();
                relative[i] = true;
                if (!reader.canRead() || reader.peek() == ' ') continue;
            }
            values[i] = reader.readInt();
        }
        return new Coordinates(values[0], relative[0], values[1], relative[1], values[2], relative[2]);
    }
}
