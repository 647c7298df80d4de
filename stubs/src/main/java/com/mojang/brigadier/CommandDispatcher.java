// Stand-in for Brigadier (stubs/): the command tree, parsed and run token by token.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>(null, null, null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Walks the tree along the input. A node the source may not use is unknown to it; an
     * argument that fails to parse throws its own message.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        int cursor = 0;
        while (cursor < input.length()) {
            if (node != root) {
                if (input.charAt(cursor) != ' ') throw new CommandSyntaxException("arguments must be split by spaces");
                cursor++;
            }
            CommandNode<S> next = null;
            CommandSyntaxException error = null;
            // The first usable child that parses is taken and never revisited, so a path that
            // fails further on is not retried through a sibling; Brigadier parses every relevant
            // child to the end and keeps the best result.
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                StringReader reader = new StringReader(input, cursor);
                try {
                    Object value = child.parse(reader);
                    if (value == null) continue;
                    if (reader.canRead() && reader.peek() != ' ') {
                        error = new CommandSyntaxException("no space after an argument");
                        continue;
                    }
                    if (child.getType() != null) arguments.put(child.getName(), value);
                    cursor = reader.getCursor();
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    error = e;
                }
            }
            if (next == null) {
                if (error != null) throw error;
                throw new CommandSyntaxException(node == root ? "no such command here" : "argument not understood");
            }
            node = next;
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("command needs more words");
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
